/*
 * Binds news responses to RecyclerView rows, showing a thumbnail, title, date and post type.
 * Thumbnails load through a weakly held Glide RequestManager. Tapping a row opens the News
 * activity with the post's ID as a string extra. The caller's list is kept by reference, then
 * cleared and nulled when the adapter leaves its RecyclerView.
 */
package com.dravinor.animem2o.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.activity.News;
import com.dravinor.animem2o.model.ModelNews;
import com.dravinor.animem2o.viewholder.NewsViewHolder;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.RequestManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdapterNews extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the same list object the caller passed in, so clearing it here clears it for the
     * caller as well.
     */
    public List<ModelNews.Response> news;
    public WeakReference<RequestManager> requestManagerRef;

    public AdapterNews(List<ModelNews.Response> news, RequestManager requestManager) {
        this.news = news;
        requestManagerRef = new WeakReference<>(requestManager);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.news.clear();
        // Once the field is null, getItemCount returns 0.
        this.news = null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        var mHolder = (NewsViewHolder) holder;
        // Thumbnails are decoded as a 600x400 bitmap and encoded as PNG at quality 100. Source
        // data goes to the disk cache while the memory cache is skipped, and the load drawable
        // fills the view meanwhile.
        requestManagerRef.get().asBitmap().load(this.news.get(position).getMetaFields().getThumb()).encodeFormat(Bitmap.CompressFormat.PNG).encodeQuality(100).diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(true).override(600, 400).placeholder(R.drawable.load).into(mHolder.thumbnail);
        mHolder.title.setText(this.news.get(position).getPost().getPostTitle());
        mHolder.date.setText(this.news.get(position).getPost().getPostDate());
        mHolder.type.setText(this.news.get(position).getPost().getPostType());
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder hol) {
        var holder = (NewsViewHolder) hol;
    }

    @Override
    public int getItemCount() {
        return this.news != null ? this.news.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation uses the application context instead of the parent's activity context.
        View view = LayoutInflater.from(parent.getContext().getApplicationContext()).inflate(R.layout.item_news, parent, false);
        var holder = new NewsViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the episode adapters, this intent is built with the parent's own context.
                Intent intent = new Intent(parent.getContext(), News.class);
                // Looking up the position when the click happens ties the ID to the row's current
                // place in the list.
                intent.putExtra("ID", String.valueOf(news.get(holder.getAdapterPosition()).getPost().getID()));
                parent.getContext().startActivity(intent);
            }
        });
        return holder;
    }
}
