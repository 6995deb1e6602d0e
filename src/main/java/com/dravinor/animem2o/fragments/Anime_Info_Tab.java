/*
 * Fills an anime detail screen from a response handed in through setResponse. It copies post and
 * meta fields into text views, loads the trailer thumbnail with Glide and shows the tags in a
 * wrapping flexbox list. XGetter resolves the trailer link in the background. When it reports
 * back, a click on the trailer area opens the last resolved link in a video player. If the host
 * has supplied both loading and content layouts, the content is shown and the loading view hidden
 * once binding ends.
 */
package com.dravinor.animem2o.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.adapter.AdapterAnimeTags;
import com.dravinor.animem2o.adapter.ServerReader;
import com.dravinor.animem2o.helpers.CustomTextView;
import com.dravinor.animem2o.model.ModelAnime;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.htetznaing.xgetter.XGetter;
import com.htetznaing.xgetter.Model.XModel;

import java.util.ArrayList;

public class Anime_Info_Tab extends Fragment {


    /**
     * Source of every value shown on this screen. It must be set through setResponse before
     * onCreateView runs, or the layout is returned unfilled.
     */
    public ModelAnime.Response response;
    @Override
    public void onDetach() {
        super.onDetach();
    }

    public final void setResponse(ModelAnime.Response response)
    {
        this.response=response;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Set by the host, not by this class; both must be non-null for onCreateView to swap the
     * loading view for the content.
     */
    public RelativeLayout loadingLayout;
    public CoordinatorLayout contentLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_anime_info_tab, container, false);
        // With no response there is nothing to bind, so the bare inflated layout is returned.
        if(response==null) return view;
        // The casts require these ids to be CustomTextView views in the layout, even though each
        // is held as a plain TextView since only setText is called.
        TextView title=(CustomTextView) view.findViewById(R.id.anime_title);
        TextView titleEnglish=(CustomTextView) view.findViewById(R.id.anime_title_english);
        TextView story=(CustomTextView) view.findViewById(R.id.anime_story);
        TextView date=(CustomTextView) view.findViewById(R.id.anime_date);
        TextView season=(CustomTextView) view.findViewById(R.id.anime_season);
        TextView status=(CustomTextView) view.findViewById(R.id.anime_status);
        TextView studio=(CustomTextView) view.findViewById(R.id.anime_studio);
        TextView starMal=(CustomTextView) view.findViewById(R.id.stars_mal);
        TextView starGlobal=(CustomTextView) view.findViewById(R.id.stars_global);
        TextView starUsers=(CustomTextView) view.findViewById(R.id.stars_members);
        ImageView trailerCover=(ImageView) view.findViewById(R.id.screenshoot_trailer);

        final RelativeLayout trailerLayout=(RelativeLayout) view.findViewById(R.id.information_trailer);

        title.setText(response.getPost().getPostTitle());
        titleEnglish.setText(response.getPost().getPostTitleEnglish());
        story.setText(response.getPost().getAnimeStory());
        date.setText(response.getPost().getAnimeDate());
        season.setText(response.getPost().getAnimeSeason());
        status.setText(response.getMetaFields().getStatus());
        studio.setText(response.getPost().getAnimeStudio());
        starMal.setText(response.getMetaFields().getRatingMal());
        starGlobal.setText(response.getMetaFields().getRatingGlobal());
        starUsers.setText(response.getMetaFields().getRatingMembers());
        // Loads the thumbnail as a bitmap scaled to 600x400, showing the load drawable until it
        // arrives. DATA keeps the fetched source on disk, and skipMemoryCache means the in-memory
        // cache is bypassed.
        Glide.with(this).asBitmap().load(response.getMetaFields().getThumbTrailer()).encodeFormat(Bitmap.CompressFormat.PNG).encodeQuality(100).diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(true).override(600,400).placeholder(R.drawable.load).into(trailerCover);

        String trailerLink=response.getMetaFields().getTrailer();
        // The container's context is kept for the click handler, which fires long after this
        // method returns.
        final Context context=container.getContext();
        final String postTitle=response.getPost().getPostTitle();
        // The completion listener is registered before find is called at the end of this block, so
        // the lookup result reaches it.
        XGetter trailerSource=new XGetter(context);
        trailerSource.onFinish(new XGetter.OnTaskCompleted() {
            @Override
            public void onTaskCompleted(ArrayList<XModel> links, boolean flag) {
                // the last link of the list is the one played
                final String trailerUrl=links.get(links.size()-1).getUrl();
                // The click handler exists only after links arrive, so before that, or after
                // onError, tapping the trailer area runs nothing from here.
                trailerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // prefer MX Player (pro over free), else any video player
                        String playerPackage="com.mxtech.videoplayer.ad";
                        boolean adInstalled=ServerReader.isAppEnabled(context, "com.mxtech.videoplayer.ad");
                        boolean proInstalled=ServerReader.isAppEnabled(context, "com.mxtech.videoplayer.pro");
                        if(!adInstalled && !proInstalled) {
                            Intent intent=new Intent("android.intent.action.VIEW", Uri.parse(trailerUrl));
                            intent.setDataAndType(Uri.parse(trailerUrl), "video/*");
                            context.startActivity(intent);
                        } else {
                            String playerActivity;
                            // The pro variant wins when both are installed, and it uses a
                            // different activity class than the free one.
                            if(proInstalled) {
                                playerActivity="com.mxtech.videoplayer.ActivityScreen";
                                playerPackage="com.mxtech.videoplayer.pro";
                            } else {
                                playerActivity="com.mxtech.videoplayer.ad.ActivityScreen";
                            }
                            // An explicit intent to the chosen activity with the HLS MIME type and
                            // the post title plus " Trailer" as title. Exceptions from
                            // startActivity are caught and printed, so a failed launch does not
                            // end in a crash.
                            try {
                                Intent intent=new Intent("android.intent.action.VIEW");
                                intent.setDataAndType(Uri.parse(trailerUrl), "application/x-mpegURL");
                                intent.setPackage(playerPackage);
                                intent.setClassName(playerPackage, playerActivity);
                                intent.putExtra("title", postTitle+" Trailer");
                                intent.putExtra("secure_uri", true);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            // A failed lookup leaves the trailer area with no click handler.
            @Override
            public void onError() {}
        });
        trailerSource.find(trailerLink);

        RecyclerView tagList=(RecyclerView) view.findViewById(R.id.anime_tags);
        // Tags are laid out left to right in rows and wrap onto a new row when one fills.
        FlexboxLayoutManager layoutManager =new FlexboxLayoutManager(container.getContext().getApplicationContext());
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        tagList.setLayoutManager(layoutManager);
        AdapterAnimeTags adapterAnimeTags=new AdapterAnimeTags(response.getPost().getAnimeTags());
        tagList.setAdapter(adapterAnimeTags);
        if(loadingLayout!=null && contentLayout!=null) {
            contentLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }

        return view;
    }




}
