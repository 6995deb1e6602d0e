package com.dravinor.animem2o.activity;

import android.content.DialogInterface;

/**
 * Accept button of the sort order dialog.
 */
public class anime_list$10 implements DialogInterface.OnClickListener {

    public final anime_list activity;

    public anime_list$10(anime_list activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The accepted code becomes the new fallback for a later cancel, then the list reloads.
        anime_list.getSortAdapter(activity).page = anime_list.getSortAdapter(activity).getSortOrderCode();
        dialog.dismiss();
        anime_list.getRefreshLayout(activity).setRefreshing(true);
        anime_list.reloadList(activity);
    }
}
