package com.dravinor.animem2o.activity;

import android.content.DialogInterface;

/**
 * Sort order choice listener.
 */
public class done_anime_list$8 implements DialogInterface.OnClickListener {

    public final done_anime_list activity;

    public done_anime_list$8(done_anime_list activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Applied to the adapter at once, but the list reloads only on accept.
        done_anime_list.getSortAdapter(activity).setSortOrder(which);
    }
}
