/*
 * Caches the image, episode number and post date views of one row in an anime's episode list. The
 * constructor looks them up once, and the public fields are set by whoever binds the row.
 */
package com.dravinor.animem2o.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.R;

/**
 * Holds the views of one row in an anime's episodes tab (item_anime_episodes_tab).
 */
public class ListInfoEpisodeViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public TextView episodeNumber;
    public TextView postDate;

    public ListInfoEpisodeViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.tab_episode_image);
        episodeNumber = itemView.findViewById(R.id.tab_episode_number);
        postDate = itemView.findViewById(R.id.tab_episode_date);
    }

    /**
     * Returns the same view as the public image field.
     */
    public ImageView getImage() {
        return image;
    }
}
