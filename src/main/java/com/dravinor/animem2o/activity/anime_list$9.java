package com.dravinor.animem2o.activity;

import android.content.DialogInterface;

/**
 * Cancel button of the sort order dialog.
 */
public class anime_list$9 implements DialogInterface.OnClickListener {

    public final anime_list activity;

    public anime_list$9(anime_list activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Returns the sort order to the code held in page from before the dialog; no reload.
        anime_list.getSortAdapter(activity).setSortOrder(anime_list.getSortAdapter(activity).page);
        dialog.dismiss();
    }
}
