package com.dravinor.animem2o.activity;

import android.content.DialogInterface;

/**
 * Cancel button of the sort field dialog.
 */
public class done_anime_list$3 implements DialogInterface.OnClickListener {

    public final done_anime_list activity;

    public done_anime_list$3(done_anime_list activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Returns the sort field to the code held in offset from before the dialog; no reload
        // happens.
        done_anime_list.getSortAdapter(activity).setSortField(done_anime_list.getSortAdapter(activity).offset);
        dialog.dismiss();
    }
}
