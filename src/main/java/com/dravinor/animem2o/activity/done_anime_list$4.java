package com.dravinor.animem2o.activity;

import android.content.DialogInterface;

/**
 * Accept button of the sort field dialog.
 */
public class done_anime_list$4 implements DialogInterface.OnClickListener {

    public final done_anime_list activity;

    public done_anime_list$4(done_anime_list activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The accepted code becomes the new fallback for a later cancel, then the list reloads.
        done_anime_list.getSortAdapter(activity).offset = done_anime_list.getSortAdapter(activity).getSortFieldCode();
        dialog.dismiss();
        done_anime_list.getRefreshLayout(activity).setRefreshing(true);
        done_anime_list.reloadList(activity);
    }
}
