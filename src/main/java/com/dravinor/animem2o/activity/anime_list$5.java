package com.dravinor.animem2o.activity;

import android.content.DialogInterface;

/**
 * Tag checkbox listener; changes take effect only when accept reloads.
 */
public class anime_list$5 implements DialogInterface.OnMultiChoiceClickListener {

    public final anime_list activity;

    public anime_list$5(anime_list activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            // which is the row index in animes_tags_values and is mapped through idTags, so both
            // must list tags in the same order.
            Integer tagId = anime_list.getSortAdapter(activity).idTags.get(which);
            anime_list.getSortAdapter(activity).selectedTags.add(tagId);
        } else if (anime_list.getSortAdapter(activity).selectedTags.contains(anime_list.getSortAdapter(activity).idTags.get(which))) {
            Integer tagId = anime_list.getSortAdapter(activity).idTags.get(which);
            // tagId is an Integer object, so remove drops that value, not the element at that
            // index position.
            anime_list.getSortAdapter(activity).selectedTags.remove(tagId);
        }
    }
}
