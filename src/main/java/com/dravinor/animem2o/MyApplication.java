/*
 * Process-wide setup and shared state. On start it stores itself in a static field, installs an
 * uncaught-exception handler and Crashlytics, starts the mobile ads SDK, registers lifecycle
 * callbacks and a connectivity receiver, then builds the single interstitial ad. Activities load
 * and show that ad through this object's methods. A static helper reports which kind of screen a
 * user is on to the server, building positional form args from the activity's type.
 */
package com.dravinor.animem2o;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;

import androidx.multidex.MultiDex;

import com.dravinor.animem2o.activity.Episode;
import com.dravinor.animem2o.activity.Information;
import com.dravinor.animem2o.activity.MainActivity;
import com.dravinor.animem2o.activity.News;
import com.dravinor.animem2o.activity.anime_list;
import com.dravinor.animem2o.activity.latest_episodes;
import com.dravinor.animem2o.activity.movie_list;
import com.dravinor.animem2o.activity.news_list;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.helpers.ConnectivityReceiver;
import com.dravinor.animem2o.helpers.HandlerExcpetions;
import com.crashlytics.android.Crashlytics;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application {

    /**
     * Assigned at the start of onCreate; null before the application object is created.
     */
    public static MyApplication instance;
    public static boolean connectivityChecksEnabled = true;
    public static boolean versionChecked;
    /**
     * Built by initAds during onCreate and reused for the whole process; loadAd, showAd and
     * isAdLoaded all work on this one object.
     */
    public InterstitialAd interstitialAd;

    /**
     * Fills args[0] and args[1] with the ids, args[2] with a screen kind and args[3..4] with
     * details, then posts the map asynchronously via Retrofit. Activity types not listed return
     * early and send no request. Example: anime_list gives args[2]=archive, args[3]=0,
     * args[4]=animes.
     */
    public static void updateAccountActivity(Activity activity, String userID, String memberID) {
        Map<String, String> map = new HashMap<>();
        map.put("args[0]", userID);
        map.put("args[1]", memberID);
        if (activity instanceof MainActivity) {
            map.put("args[2]", "home_page");
        } else if (activity instanceof Information || activity instanceof News) {
            map.put("args[2]", "post");
            Intent intent = activity.getIntent();
            // The ID extra is read only when the intent carries extras; otherwise args[3] is left
            // out.
            if (intent.getExtras() != null)
                map.put("args[3]", intent.getStringExtra("ID"));
        } else if (activity instanceof Episode) {
            map.put("args[2]", "episode");
            // The id from getEpisodeId() is preferred and the ID extra is the fallback. args[3] is left out
            // when both are null or empty.
            String id = ((Episode) activity).getEpisodeId();
            if (id == null || id.isEmpty()) {
                Intent intent = activity.getIntent();
                if (intent.getExtras() != null)
                    id = intent.getStringExtra("ID");
            }
            if (id != null && !id.isEmpty())
                map.put("args[3]", id);

        } else if (activity instanceof anime_list
                || activity instanceof movie_list
                || activity instanceof news_list
                || activity instanceof latest_episodes) {
            map.put("args[2]", "archive");
            // Archive screens always report page 0.
            map.put("args[3]", String.valueOf(0));
            // Only the four archive types reach this branch, so the final else covers
            // latest_episodes and maps it to video.
            if (activity instanceof anime_list)
                map.put("args[4]", "animes");
            else if (activity instanceof movie_list)
                map.put("args[4]", "films");
            else if (activity instanceof news_list)
                map.put("args[4]", "news");
            else
                map.put("args[4]", "video");

        } else {
            return;
        }
        // The response has no body to read; success only cancels the call and failure only prints
        // the trace.
        ApiClient.getSystemService().update_account_activity("member", "update_account_activity", map).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                call.cancel();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }


    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed right after the base context is attached, before classes from
        // secondary dex files are loaded.
        MultiDex.install(this);
    }


    /**
     * Does nothing when the ad object has not been created yet.
     */
    public void showAd() {
        if (interstitialAd == null)
            return;
        interstitialAd.show();
    }

    public boolean isAdLoaded() {
        if (interstitialAd == null)
            return false;
        return interstitialAd.isLoaded();
    }

    /**
     * A request is sent only when no ad is loaded or loading, so repeated calls from each new
     * screen do not stack requests. Link errors from the ads library are caught and printed
     * instead of crashing.
     */
    public void loadAd() {

        try {
            if (!interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
                AdRequest adRequest =
                        new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        } catch (VerifyError | NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published first so code running during the rest of startup can reach the application
        // through the static field.
        instance = this;
        Thread.setDefaultUncaughtExceptionHandler(new HandlerExcpetions());
        Fabric.with(this, new Crashlytics());

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        registerActivityLifecycleCallbacks(new ActivityManagerDetacher());
        // Registered for the process lifetime; changes go to whichever listener was last stored in
        // ConnectivityReceiver's static field.
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // loadAd uses the ad object made here, so this must run before any activity's onCreate
        // calls loadAd.
        initAds();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Replaces the single static listener; only one listener receives network changes at a time.
     */
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    /**
     * Each call creates a fresh InterstitialAd and drops any ad already loaded in the previous
     * one.
     */
    public void initAds() {
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    }

}
