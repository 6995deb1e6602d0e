/*
 * Binds a list of episode responses to RecyclerView rows, each showing a thumbnail, the anime name
 * and the episode number. Thumbnails load through a Glide RequestManager that the adapter holds
 * only weakly. Tapping a row opens the Episode activity with the row's post ID passed as a string
 * extra. The adapter keeps the caller's list itself, appends to it in addEpisodes, and clears it
 * and drops it when detached from the RecyclerView, after which the item count reads zero.
 */
package com.dravinor.animem2o.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.activity.Episode;
import com.dravinor.animem2o.model.ModelEpisode;
import com.dravinor.animem2o.viewholder.EpisodeViewHolder;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.RequestManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdapterEpisode extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the caller's own list, not a copy, so the clear in onDetachedFromRecyclerView
     * empties it for the caller too.
     */
    public List<ModelEpisode.Response> episodes;
    /**
     * get() returns null once the request manager has been garbage collected.
     */
    public WeakReference<RequestManager> requestManagerRef;

    public AdapterEpisode(List<ModelEpisode.Response> episodes, RequestManager requestManager) {
        this.episodes = episodes;
        requestManagerRef = new WeakReference<>(requestManager);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.episodes.clear();
        // With the field null, getItemCount reports 0 rows.
        this.episodes = null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        var mHolder = (EpisodeViewHolder) holder;
        // The thumbnail is decoded as a bitmap at 600x400 and re-encoded as PNG at quality 100.
        // The source data is cached on disk but not in memory, and the load drawable shows while
        // it loads.
        requestManagerRef.get().asBitmap().load(this.episodes.get(position).getMetaFields().getThumb()).encodeFormat(Bitmap.CompressFormat.PNG).encodeQuality(100).diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(true).override(600, 400).placeholder(R.drawable.load).into(mHolder.thumbnail);
        mHolder.animeName.setText(this.episodes.get(position).getMetaFields().getAnimeName());
        mHolder.episodeNumber.setText(this.episodes.get(position).getMetaFields().getEpisodeNumber());
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder hol) {
        var holder = (EpisodeViewHolder) hol;
    }

    @Override
    public int getItemCount() {
        return this.episodes != null ? this.episodes.size() : 0;
    }

    public void addEpisodes(List<ModelEpisode.Response> episodes) {
        // Example: 10 rows plus 5 new ones gives first 10 and last 15, so 5 rows are reported
        // inserted starting at position 10.
        var first = this.episodes.size();
        this.episodes.addAll(episodes);
        var last = this.episodes.size();
        // notify the observers about the appended range
        notifyItemRangeInserted(first, last - first);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated with the application context, not the activity's.
        View view = LayoutInflater.from(parent.getContext().getApplicationContext()).inflate(R.layout.item_episodes, parent, false);
        var holder = new EpisodeViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext().getApplicationContext(), Episode.class);
                // The position is read at click time, so the ID matches the row's current place
                // after any inserts.
                intent.putExtra("ID", String.valueOf(episodes.get(holder.getAdapterPosition()).getPost().getID()));
                parent.getContext().startActivity(intent);
            }
        });
        return holder;
    }
}
