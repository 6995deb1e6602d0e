package com.dravinor.animem2o.activity;

import android.content.DialogInterface;

/**
 * Cancel button of the sort order dialog.
 */
public class done_anime_list$6 implements DialogInterface.OnClickListener {

    public final done_anime_list activity;

    public done_anime_list$6(done_anime_list activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Returns the sort order to the code held in page from before the dialog; no reload
        // happens.
        done_anime_list.getSortAdapter(activity).setSortOrder(done_anime_list.getSortAdapter(activity).page);
        dialog.dismiss();
    }
}
