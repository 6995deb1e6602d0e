/*
 * Binds upcoming-release entries to rows showing a thumbnail, next episode, title and a
 * days/hours/minutes/seconds countdown. Binding stores the remaining milliseconds on the holder
 * along with the moment they were reckoned. Attaching brings that figure up to date, then either
 * starts a timer or shows zeros. Detaching cancels the timer, so a countdown runs only while its
 * row is on screen. The caller's list is shared, then cleared and nulled on detach from the
 * RecyclerView.
 */
package com.dravinor.animem2o.adapter;

import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.model.ReleaseModel;
import com.dravinor.animem2o.viewholder.ReleaseViewHolder;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.RequestManager;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

/**
 * Shows upcoming releases with a live countdown. Each holder gets its own one-second
 * CountDownTimer, which onViewAttachedToWindow creates and onViewDetachedFromWindow cancels.
 */
public class AdapterRelease extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the caller's list itself; onDetachedFromRecyclerView empties it and sets it to null.
     */
    public List<ReleaseModel.Episode> releases;
    public WeakReference<RequestManager> requestManagerRef;

    public AdapterRelease(List<ReleaseModel.Episode> releases, RequestManager requestManager) {
        this.releases = releases;
        requestManagerRef = new WeakReference<>(requestManager);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.releases.clear();
        this.releases = null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hold, int position) {
        var holder = (ReleaseViewHolder) hold;
        // The thumbnail is a 600x400 PNG-encoded bitmap cached on disk but not in memory, with the
        // load drawable as placeholder.
        requestManagerRef.get().asBitmap().load(this.releases.get(position).getThumb()).encodeFormat(Bitmap.CompressFormat.PNG).encodeQuality(100).diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(true).override(600, 400).placeholder(R.drawable.load).into(holder.thumbnail);
        holder.nextEpisode.setText(this.releases.get(position).getNextEpisode());
        holder.title.setText(this.releases.get(position).getTitle());
        // The remaining time is reckoned at bind time. A timestamp 90 seconds ahead gives 90000;
        // a past one gives a negative value, which onViewAttachedToWindow shows as zeros.
        var currentTime = new Date().getTime();
        // the timestamp is in seconds, the remaining time in milliseconds
        holder.timeLeft = (Integer.valueOf(this.releases.get(position).getTimestamp()).longValue() * 1000) - currentTime;
        // onViewAttachedToWindow subtracts the time elapsed since this moment.
        holder.reckonedAt = currentTime;

    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder hol) {
        var holder = (ReleaseViewHolder) hol;
        // A holder whose time had already run out was given no timer, so there is nothing to
        // cancel.
        if (holder.timer != null) {
            holder.timer.cancel();
            // Clearing the field lets the next attach start a fresh timer rather than reuse a
            // cancelled one.
            holder.setTimer(null);
        }
    }

    /**
     * Splits a millisecond count into zero-padded fields. Example: 90061000 ms is 90061 s, which
     * gives 1 day with 3661 s left, then 01 hour with 61 left, then 01 minute and 01 second.
     */
    public final void setCountdownText(ReleaseViewHolder holder, long millisUntilFinished) {
        String days, hours, minutes, seconds;

        // Zero or negative time, as passed by onFinish or for past releases, shows "00" in every
        // field.
        if (millisUntilFinished <= 0) {
            days = String.format(java.util.Locale.getDefault(), "%02d", 0);
            hours = String.format(java.util.Locale.getDefault(), "%02d", 0);
            minutes = String.format(java.util.Locale.getDefault(), "%02d", 0);
            seconds = String.format(java.util.Locale.getDefault(), "%02d", 0);
        } else {
            // Integer division drops the sub-second part, so 1999 ms shows as 01 second.
            long secondsOfDay = millisUntilFinished / 1000;

            // Days are padded to two digits but not capped, so 100 or more days shows three
            // digits.
            days = String.format(java.util.Locale.getDefault(), "%02d", secondsOfDay / (86400));
            secondsOfDay %= 86400;

            hours = String.format(java.util.Locale.getDefault(), "%02d", secondsOfDay / 3600);
            secondsOfDay %= 3600;

            minutes = String.format(java.util.Locale.getDefault(), "%02d", secondsOfDay / 60);
            secondsOfDay %= 60;

            seconds = String.format(java.util.Locale.getDefault(), "%02d", secondsOfDay / 1);
        }

        holder.days.setText(days);
        holder.hours.setText(hours);
        holder.minutes.setText(minutes);
        holder.seconds.setText(seconds);

    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder hold) {
        var holder = (ReleaseViewHolder) hold;
        // A holder attached again without a new bind (a cached row scrolled back) counts off the
        // time that passed since timeLeft was reckoned.
        var now = new Date().getTime();
        // For a holder bound just before attach, this difference is close to zero.
        holder.timeLeft -= now - holder.reckonedAt;
        holder.reckonedAt = now;
        // Only a positive remainder starts a timer that ticks every 1000 ms. A remainder of zero
        // or less shows zeros at once.
        if (holder.getTimeLeft() > 0) {
            holder.setTimer(new CountDownTimer(holder.getTimeLeft(), 1000) {

                public void onTick(long millisUntilFinished) {
                    setCountdownText(holder, millisUntilFinished);
                }

                public void onFinish() {
                    // At the end, the display is forced to zeros, since the last tick may land
                    // just above zero.
                    setCountdownText(holder, 0);
                }
            });
            holder.timer.start();
        } else {
            setCountdownText(holder, 0);
        }
    }

    @Override
    public int getItemCount() {
        return this.releases != null ? this.releases.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Release rows get no click listener.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_release, parent, false);
        var holder = new ReleaseViewHolder(view);
        return holder;
    }

}
