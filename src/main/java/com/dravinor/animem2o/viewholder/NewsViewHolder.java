/*
 * Caches the thumbnail, title, date and type views of one news card, found once in the constructor
 * so a recycled card is rebound straight through these public fields.
 */
package com.dravinor.animem2o.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.R;

/**
 * Holds the views of one news card (item_news).
 */
public class NewsViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public TextView title;
    public TextView date;
    public TextView type;

    public NewsViewHolder(View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.news_thumbnail);
        title = itemView.findViewById(R.id.news_title);
        date = itemView.findViewById(R.id.news_date);
        type = itemView.findViewById(R.id.news_type);
    }
}
