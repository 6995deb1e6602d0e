package com.dravinor.animem2o.activity;

import android.content.DialogInterface;

/**
 * Sort field choice listener.
 */
public class anime_list$8 implements DialogInterface.OnClickListener {

    public final anime_list activity;

    public anime_list$8(anime_list activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Applied to the adapter at once, but the list reloads only on accept.
        anime_list.getSortAdapter(activity).setSortField(which);
    }
}
