package com.dravinor.animem2o.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.helpers.CustomTextView;

import java.util.List;

/**
 * Adapter for the anime tags.
 */
public class AdapterAnimeTags extends RecyclerView.Adapter {
    /**
     * Held by reference, and the count reads it directly, so it must be non-null.
     */
    public List<String> tags;

    /**
     * Instantiates a new anime tags adapter.
     *
     * @param tags the tags
     */
    public AdapterAnimeTags(List<String> tags) {
        this.tags = tags;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TagHolder view = (TagHolder) holder;
        view.titleView.setText(tags.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent's context and not attached; the returned holder is populated
        // later through the position-based bind.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_anime_tag, parent, false);
        return new TagHolder(view);
    }

    /**
     * Init and create Tag view holder.
     */
    public class TagHolder extends RecyclerView.ViewHolder {
        /**
         * The Title view.
         */
        public CustomTextView titleView;

        /**
         * Instantiates a new Tag holder.
         *
         * @param itemView the item view
         */
        public TagHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_tag);
        }
    }
}
