/*
 * Shows one news post chosen by the "ID" extra. It fetches the post through the API service, then
 * fills the header image, title and HTML body. The progress panel gives way to the content area
 * whether the call succeeds or fails. If the post has a trailer link, loadTrailer resolves it into
 * stream URLs and shows a button that either shows the application's ad, when one is loaded, or
 * hands the first stream to playVideo. The share item and the player read postTitle and postLink,
 * which only the response sets. Losing the network sends the user to the connection error screen.
 */
package com.dravinor.animem2o.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.dravinor.animem2o.MyApplication;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.adapter.ServerReader;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.api.ApiService;
import com.dravinor.animem2o.helpers.CheckVersion2;
import com.dravinor.animem2o.helpers.ConnectivityReceiver;
import com.dravinor.animem2o.helpers.CustomTextView;
import com.dravinor.animem2o.helpers.FontCache;
import com.dravinor.animem2o.model.ModelNews;
import com.crashlytics.android.Crashlytics;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.htetznaing.xgetter.XGetter;
import com.htetznaing.xgetter.Model.XModel;

import generated.outline.support.extras.IntentExtras;

import org.apache.commons.text.StringEscapeUtils;
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class News extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Set to this activity in onCreate; playVideo uses it to start the player and to reach the
     * application context.
     */
    public Context context;
    public ApiService apiService;
    /**
     * Read from the "ID" extra; sent as the third argument of the news request and recorded with
     * crash reports.
     */
    public String newsId;
    public LinearLayout scrollInfo;
    public RelativeLayout progressBar;
    public CustomTextView titleView;
    public HtmlTextView postView;
    public ImageView postBackground;
    public Button trailerButton;
    /**
     * postTitle and postLink are filled only in the successful response branch; the share item and
     * the player intent read them.
     */
    public String postTitle;
    public String postLink;
    public String thumbUrl;

    @Override
    public void onBackPressed() {
        // Runs the dispatcher's default back handling, then finishes explicitly; onCreate's
        // no-extras path and the toolbar's up arrow also come here.
        getOnBackPressedDispatcher().onBackPressed();
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Without extras no layout is set and the screen leaves at once through onBackPressed, so
        // every view field stays null, which onDestroy checks for.
        if (intent.getExtras() != null) {
            newsId = intent.getStringExtra("ID");
            Crashlytics.setString("NewsId", newsId);
            setContentView(R.layout.activity_news);
            // Opened without Launcher (from a notification), the screen runs the version check itself.
            CheckVersion2.startOnce(this);
            // Registers this screen for network changes, which arrive in
            // onNetworkConnectionChanged.
            MyApplication.instance.setConnectivityListener(this);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            apiService = ApiClient.getService();
            progressBar = findViewById(R.id.progressBar);
            scrollInfo = findViewById(R.id.scroll_info);
            context = this;
            postBackground = findViewById(R.id.news_post_bg);
            titleView = findViewById(R.id.titlenews);
            postView = findViewById(R.id.news_post);
            trailerButton = findViewById(R.id.trailer_news);

            // The progress panel covers the content until one of the request's callbacks swaps the
            // two back.
            progressBar.setVisibility(View.VISIBLE);
            scrollInfo.setVisibility(View.GONE);
            ((MyApplication)getApplication()).loadAd();

            // Asynchronous request: the title, link and body fields stay empty until the callback
            // runs.
            Call<ModelNews> call = apiService.getPostNews("news", "getNews", newsId);
            call.enqueue(new Callback<ModelNews>() {
                @Override
                public void onResponse(Call<ModelNews> call, Response<ModelNews> response) {
                    if (response.isSuccessful() && response.body() != null) {

                        // Only the first entry of the response list is shown.
                        ModelNews.Response newsResponse = response.body().getResponse().get(0);
                        thumbUrl = newsResponse.getMetaFields().getThumb();

                        // The thumbnail is decoded as a bitmap scaled to 600 by 400 and kept out
                        // of the memory cache, while its source data is cached on disk; the load
                        // placeholder shows until it arrives.
                        Glide.with(News.this).asBitmap().load(thumbUrl)
                                .encodeFormat(Bitmap.CompressFormat.PNG)
                                .encodeQuality(100)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .skipMemoryCache(true)
                                .override(600, 400)
                                .placeholder(R.drawable.load)
                                .into(postBackground);

                        try {
                            // Percent-escapes in the link are decoded as UTF-8, so "a%20b" becomes
                            // "a b"; every Java platform supports UTF-8, so the fixed fallback
                            // link in the catch is not expected to be reached.
                            postLink = URLDecoder.decode(newsResponse.getPost().getPostLink(), StandardCharsets.UTF_8.name());
                        } catch (UnsupportedEncodingException e) {
                            postLink = "https://www.news-portal.example/";
                            e.printStackTrace();
                        }

                        postTitle = newsResponse.getPost().getPostTitle();
                        titleView.setText(postTitle);

                        // The body arrives HTML-escaped; unescaping turns "&lt;p&gt;" into "<p>",
                        // so setHtml renders tags instead of printing them.
                        String data = StringEscapeUtils.unescapeHtml4(newsResponse.getPost().getPostContent());
                        // Loads the body's image sources over HTTP into postView, with no base URL
                        // and images sized to match the view's width.
                        HtmlHttpImageGetter imageGetter = new HtmlHttpImageGetter(postView, null, true);
                        postView.setHtml(data, imageGetter);
                        postView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        Typeface cairoFont = FontCache.get("fonts/jf_flat_1.ttf", context.getApplicationContext());
                        postView.setTypeface(cairoFont);
                        // Adds 10dp of extra line spacing, converted to pixels, with multiplier 1;
                        // at density 2.0 that is 20px per line.
                        postView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 1);

                        scrollInfo.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                        // Only a non-null trailer link starts extraction; the button is made
                        // visible only from loadTrailer's callback.
                        if(newsResponse.getPost().getPostTrailer() != null){
                            loadTrailer(newsResponse.getPost().getPostTrailer());
                        }

                    } else {
                        // An unsuccessful or empty response still reveals the content area, with
                        // no post data filled in, and opens no error screen.
                        scrollInfo.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<ModelNews> call, Throwable t) {
                    // A failed call is handled the same way: the panels swap and the screen stays
                    // open.
                    scrollInfo.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.bottom_news_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // postView is null here when onCreate left early for lack of extras.
        if (postView != null) {
            postView.clearComposingText();
        }
        postView = null;
    }

    // Opens the connection error screen when the network is lost
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            Intent intent = new Intent(getApplicationContext(), Connectivity_Error.class);
            intent.putExtra("activity", News.class.getName());
            // The listener is registered only in onCreate's branch with extras; when extras exist
            // they go through copyExtras so the error screen gets them along with this class name
            // under "activity".
            if (getIntent().getExtras() != null) {
                IntentExtras.copyExtras(this, intent);
            }
            startActivity(intent);
            // Finishing removes this screen, leaving the error screen as the one open.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.share_post) {

            Intent Shareintent = new Intent(Intent.ACTION_SEND);
            Shareintent.setType("text/plain");
            Shareintent.putExtra(Intent.EXTRA_SUBJECT, postTitle);

            // The shared text is a fixed prefix, the title and the link, each separated by a blank
            // line.
            Shareintent.putExtra(Intent.EXTRA_TEXT, "[أخبار الأنمي]\n\n" + postTitle + "\n\n" + postLink);
            startActivity(Intent.createChooser(Shareintent, "Share Via : "));
            return true;

        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //Video Player
    private void playVideo(String videoURL) {

        String packName = "com.mxtech.videoplayer.ad";
        // Checks two video-player packages; if both are enabled, the pro package and its activity
        // class are used.
        boolean mx = ServerReader.isAppEnabled(context.getApplicationContext(), packName);
        boolean mxPro = ServerReader.isAppEnabled(context.getApplicationContext(), "com.mxtech.videoplayer.pro");
        if (mx || mxPro) {
            String className = "com.mxtech.videoplayer.ad.ActivityScreen";
            if (mxPro) {
                className = "com.mxtech.videoplayer.ActivityScreen";
                packName = "com.mxtech.videoplayer.pro";
            }

            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // The stream is handed over with the HLS playlist MIME type, and the component is
                // set explicitly so only the chosen player receives it.
                intent.setDataAndType(Uri.parse(videoURL), "application/x-mpegURL");
                intent.setPackage(packName);
                intent.setClassName(packName, className);
                intent.putExtra("title", postTitle);              //If needed, String
                intent.putExtra("secure_uri", true);
                context.startActivity(intent);

            } catch (Exception e) {
                e.fillInStackTrace();
                Log.d("errorMx", e.getMessage());
            }
        } else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoURL));
            browserIntent.setDataAndType(Uri.parse(videoURL), "video/*");
            context.startActivity(browserIntent);

        }
    }

    public final void loadTrailer(String url){
        // The callback is registered before find starts the extraction.
        XGetter youtubeExtractor = new XGetter(this);
        youtubeExtractor.onFinish(new XGetter.OnTaskCompleted() {
            @Override
            public void onError() {

            }

            @Override
            public void onTaskCompleted(ArrayList<XModel> videoStreams, boolean hasAudioAndVideoTogether) {
                trailerButton.setVisibility(View.VISIBLE);
                // The first stream in the returned list is the one played.
                final String videoUrl = videoStreams.get(0).getUrl();

                trailerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When an ad is loaded the click shows the ad instead of playing; the
                        // video starts only from a click made while no ad is loaded.
                        if(((MyApplication) getApplication()).isAdLoaded()){
                            ((MyApplication) getApplication()).showAd();
                        }
                        else{
                            playVideo(videoUrl);
                        }
                    }
                });
            }

        });

        youtubeExtractor.find(url);
    }
}
