/*
 * Turns a list of slider responses into pages for the autoimageslider view. The view asks getCount
 * for the number of pages. onCreateViewHolder inflates one page layout and keeps its image and
 * title views in a holder. onBindViewHolder fills those views for a position, loading the picture
 * through the request manager passed in by the caller.
 */
package com.dravinor.animem2o.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.model.SliderModel;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.List;

/**
 * Slides for the home screen slider: each page shows the slide's picture with its title over it.
 */
public class SliderAdapterSlideShow extends SliderViewAdapter<SliderAdapterSlideShow.SliderAdapterVH> {
    /**
     * Supplied by the caller, so image loads follow that caller's lifecycle; every bind goes
     * through it.
     */
    public RequestManager requestManager;
    /**
     * Kept by reference and allowed to be null; getCount then reports no pages, so no position is
     * ever bound.
     */
    public List<SliderModel.Response> sliders;

    public SliderAdapterSlideShow(RequestManager requestManager, List<SliderModel.Response> sliders) {
        this.requestManager = requestManager;
        this.sliders = sliders;
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_slider_slideshow, parent, false);
        return new SliderAdapterVH(view);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH holder, int position) {
        SliderModel.Response slider = sliders.get(position);
        holder.title.setText(slider.getTitle());
        // The load placeholder shows until the bitmap arrives; DATA keeps the downloaded source
        // bytes on disk, so a later bind of the same address can skip the network.
        requestManager.asBitmap().load(slider.getImage()).encodeFormat(Bitmap.CompressFormat.PNG).encodeQuality(100).diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(R.drawable.load).into(holder.image);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages instead of throwing.
        return sliders != null ? sliders.size() : 0;
    }

    public static class SliderAdapterVH extends SliderViewAdapter.ViewHolder {
        public ImageView image;
        public TextView title;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            // Both ids must exist in item_slider_slideshow, or these fields stay null and binding
            // fails.
            image = itemView.findViewById(R.id.slider_image);
            title = itemView.findViewById(R.id.slider_title);
        }
    }
}
