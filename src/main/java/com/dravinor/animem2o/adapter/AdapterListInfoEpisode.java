/*
 * Shows episode responses as rows of an episode tab: a screenshot, the episode number and the post
 * date. Tapping a row opens the Episode activity with the post ID passed as a string extra. Unlike
 * the other list adapters, it copies the given entries into its own ArrayList when constructed.
 * After that, changes to the caller's list do not reach it, and no detach hook clears it.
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
import com.dravinor.animem2o.viewholder.ListInfoEpisodeViewHolder;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdapterListInfoEpisode extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty and is filled by the constructor's addAll, so the caller's list is copied, not
     * shared.
     */
    public List<ModelEpisode.Response> episodes = new ArrayList<>();
    public WeakReference<RequestManager> requestManagerRef;


    public AdapterListInfoEpisode(List<ModelEpisode.Response> episodes, RequestManager requestManager) {
        this.episodes.addAll(episodes);
        // Holding the manager only weakly means get() yields null once it has been collected.
        requestManagerRef = new WeakReference<>(requestManager);
    }

    @Override
    public int getItemCount() {
        return this.episodes != null ? this.episodes.size() : 0;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hold, int position) {
        var holder = (ListInfoEpisodeViewHolder) hold;
        // An episode without a screenshot gets the load drawable set directly, with no size or
        // cache options.
        if (episodes.get(position).getMetaFields().getEpisodeScreenshoot() != null) {
            // Screenshots are decoded at 100x100 with neither disk nor memory caching, so each
            // bind fetches the image again.
            requestManagerRef.get().asBitmap().load(episodes.get(position).getMetaFields().getEpisodeScreenshoot()).encodeFormat(Bitmap.CompressFormat.PNG).override(100, 100).encodeQuality(100).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.load).into(holder.getImage());
        } else {
            requestManagerRef.get().load(R.drawable.load).into(holder.getImage());
        }
        holder.episodeNumber.setText(episodes.get(position).getMetaFields().getEpisodeNumber());
        holder.postDate.setText(episodes.get(position).getPost().getPostDate());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_anime_episodes_tab, parent, false);
        var holder = new ListInfoEpisodeViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext().getApplicationContext(), Episode.class);
                // The adapter position is taken when the click happens, so it names the row as it
                // now stands.
                intent.putExtra("ID", String.valueOf(episodes.get(holder.getAdapterPosition()).getPost().getID()));
                parent.getContext().startActivity(intent);
            }
        });
        return holder;
    }
}
