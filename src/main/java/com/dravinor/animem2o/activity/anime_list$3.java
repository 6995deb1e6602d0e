package com.dravinor.animem2o.activity;

import android.content.DialogInterface;

/**
 * Cancel button of the tag dialog.
 */
public class anime_list$3 implements DialogInterface.OnClickListener {

    public final anime_list activity;

    public anime_list$3(anime_list activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Puts back the tag selection saved when the dialog opened; nothing is reloaded.
        anime_list.getSortAdapter(activity).restoreSelectedIds(anime_list.getSortAdapter(activity).savedSelectedIds);
        dialog.dismiss();
    }
}
