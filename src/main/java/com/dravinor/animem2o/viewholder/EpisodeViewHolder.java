/*
 * Caches the thumbnail, anime name and episode number views of one episode card, looked up once in
 * the constructor so recycled rows are bound without repeated findViewById calls.
 */
package com.dravinor.animem2o.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.R;

/**
 * Holds the views of one episode card (item_episodes).
 */
public class EpisodeViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public TextView animeName;
    public TextView episodeNumber;

    public EpisodeViewHolder(View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.episode_thumbnail);
        animeName = itemView.findViewById(R.id.episode_anime_name);
        episodeNumber = itemView.findViewById(R.id.episode_number);
    }
}
