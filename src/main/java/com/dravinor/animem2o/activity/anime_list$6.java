package com.dravinor.animem2o.activity;

import android.content.DialogInterface;

/**
 * Cancel button of the sort field dialog.
 */
public class anime_list$6 implements DialogInterface.OnClickListener {

    public final anime_list activity;

    public anime_list$6(anime_list activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Returns the sort field to the code held in offset from before the dialog; no reload.
        anime_list.getSortAdapter(activity).setSortField(anime_list.getSortAdapter(activity).offset);
        dialog.dismiss();
    }
}
