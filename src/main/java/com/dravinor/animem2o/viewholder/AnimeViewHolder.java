/*
 * Caches the child views of one anime card so a RecyclerView adapter can bind a title, status,
 * rating, thumbnail and favourite state, and attach clicks to the info, episode and favourite
 * buttons, without searching the layout again. The fields are public and are read and set directly
 * by whoever binds the row.
 */
package com.dravinor.animem2o.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.R;

/**
 * Holds the views of one anime card (item_animes).
 */
public class AnimeViewHolder extends RecyclerView.ViewHolder {
    public View infoButton;
    public View episodeButton;
    public View favoriteButton;
    public ImageView favoriteIcon;
    public ImageView thumbnail;
    public ImageView statusIcon;
    public TextView title;
    public TextView status;
    public TextView rating;

    /**
     * Looks up every child once, when the holder is created, and recycled rows reuse these
     * references. An id missing from the inflated layout leaves its field null.
     */
    public AnimeViewHolder(View itemView) {
        super(itemView);
        infoButton = itemView.findViewById(R.id.anime_info_button);
        episodeButton = itemView.findViewById(R.id.anime_episode_button);
        favoriteButton = itemView.findViewById(R.id.anime_favorite_button);
        favoriteIcon = itemView.findViewById(R.id.anime_favorite_icon);
        thumbnail = itemView.findViewById(R.id.anime_thumbnail);
        statusIcon = itemView.findViewById(R.id.anime_status_icon);
        title = itemView.findViewById(R.id.anime_title);
        status = itemView.findViewById(R.id.anime_status);
        rating = itemView.findViewById(R.id.anime_rating);
    }
}
