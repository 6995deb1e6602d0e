package com.dravinor.animem2o.activity;

import android.content.DialogInterface;

/**
 * Accept button of the tag dialog.
 */
public class anime_list$4 implements DialogInterface.OnClickListener {

    public final anime_list activity;

    public anime_list$4(anime_list activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The accepted tags are recorded before reloading, which reads selectedTags.
        anime_list.getSortAdapter(activity).setSelectedIds(anime_list.getSortAdapter(activity).selectedTags);
        dialog.dismiss();
        anime_list.getRefreshLayout(activity).setRefreshing(true);
        anime_list.reloadList(activity);
    }
}
