package com.dravinor.animem2o.viewholder;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.R;

/**
 * Holds the views of one release row (item_release), the time left until the release in
 * milliseconds, and the countdown timer running for the row.
 */
public class ReleaseViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public TextView nextEpisode;
    public TextView title;
    public TextView days;
    public TextView hours;
    public TextView minutes;
    public TextView seconds;
    public long timeLeft;
    /** When timeLeft was reckoned, in milliseconds since the epoch. */
    public long reckonedAt;
    public CountDownTimer timer;

    public ReleaseViewHolder(View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.release_thumbnail);
        nextEpisode = itemView.findViewById(R.id.release_next_episode);
        title = itemView.findViewById(R.id.release_title);
        days = itemView.findViewById(R.id.release_days);
        hours = itemView.findViewById(R.id.release_hours);
        minutes = itemView.findViewById(R.id.release_minutes);
        seconds = itemView.findViewById(R.id.release_seconds);
    }

    public long getTimeLeft() {
        return timeLeft;
    }

    public void setTimer(CountDownTimer timer) {
        this.timer = timer;
    }
}
