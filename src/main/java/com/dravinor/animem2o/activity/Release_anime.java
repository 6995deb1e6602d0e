/*
 * Shows the weekly release schedule as seven vertical lists, Monday to Sunday, inside the
 * navigation-drawer layout. The loaded flag ties the lifecycle together. onResume requests the
 * schedule only while loaded is false and sets it at once, and populateReleases fills all seven
 * lists from the response. onPause clears the adapters and resets the flag while the screen is on,
 * so coming back fetches again. Network failures go to the connection error screen and other
 * failures to the data error screen; Refresh restarts the activity with its own intent, and back
 * needs two presses within two seconds.
 */
package com.dravinor.animem2o.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.ActionBarDrawerToggle;

import com.dravinor.animem2o.NavigationActivity;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.adapter.AdapterRelease;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.api.ApiService;
import com.dravinor.animem2o.model.ReleaseModel;
import com.google.android.material.navigation.NavigationView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import generated.outline.support.extras.IntentExtras;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

public class Release_anime extends NavigationActivity {
    /**
     * True from the moment a request is sent until onPause clears the lists; onResume fetches only
     * while it is false.
     */
    public boolean loaded = false;
    /**
     * Static, so it is shared by every instance of this class and kept for as long as the process
     * lives.
     */
    public static long lastBackPressTime;
    public LinearLayout releaseScroll;
    public RelativeLayout progressBar;
    public RecyclerView mondayList, tuesdayList, wednesdayList, thursdayList, fridayList, saturdayList, sundayList;


    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms close the screen; presses at 5000 and 6800 close it, while at
        // 5000 and 7200 the second only shows the toast and restarts the window.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            getOnBackPressedDispatcher().onBackPressed();
            finish();    // When we press for the second time before 2 seconds then do this
        } else {
            Toast toast = Toast.makeText(getBaseContext(), "اضغط رجوع مرة أخرى للعودة للصفحة الرئيسية", Toast.LENGTH_SHORT);
            toast.show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_anime);

        Toolbar toolbar = findViewById(R.id.toolbar);
        NavigationActivity.setToolbarTitle(toolbar,getResources().getString(R.string.menu_release_animes), getApplicationContext());
        // Set as the support action bar so the menu from onCreateOptionsMenu, with its Refresh
        // item, shows on the toolbar.
        setSupportActionBar(toolbar);

        //Navigation
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        setupNavigationHeader(navigationView);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        progressBar = findViewById(R.id.progressBar);
        releaseScroll = findViewById(R.id.scrool_release);
        mondayList = findViewById(R.id.release_monday);
        // Each list gets its own vertical, non-reversed LinearLayoutManager, because a layout
        // manager can be attached to only one RecyclerView at a time.
        LinearLayoutManager mondayLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mondayList.setLayoutManager(mondayLayoutManager);

        tuesdayList = findViewById(R.id.release_thuesday);
        LinearLayoutManager tuesdayLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        tuesdayList.setLayoutManager(tuesdayLayoutManager);

        wednesdayList = findViewById(R.id.release_wednesday);
        LinearLayoutManager wednesdayLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        wednesdayList.setLayoutManager(wednesdayLayoutManager);

        thursdayList = findViewById(R.id.release_thursday);
        LinearLayoutManager thursdayLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        thursdayList.setLayoutManager(thursdayLayoutManager);

        fridayList = findViewById(R.id.release_friday);
        LinearLayoutManager fridayLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        fridayList.setLayoutManager(fridayLayoutManager);

        saturdayList = findViewById(R.id.release_saturday);
        LinearLayoutManager saturdayLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        saturdayList.setLayoutManager(saturdayLayoutManager);

        sundayList = findViewById(R.id.release_sunday);
        LinearLayoutManager sundayLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        sundayList.setLayoutManager(sundayLayoutManager);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.Refresh) {
            // Finishes this instance and starts a new one from the same intent, so the schedule is
            // fetched again with the same extras.
            finish();
            startActivity(getIntent());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Clears only while the screen is on: a pause caused by the display turning off keeps the
        // lists and the flag, so onResume after unlocking sends no request.
        if (NavigationActivity.isScreenOn(getApplicationContext())) {
            if (loaded) {
                mondayList.setAdapter(null);
                tuesdayList.setAdapter(null);
                wednesdayList.setAdapter(null);
                thursdayList.setAdapter(null);
                fridayList.setAdapter(null);
                saturdayList.setAdapter(null);
                sundayList.setAdapter(null);
                // Resetting the flag makes the next onResume fetch the schedule again.
                loaded = false;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if(!loaded){
            // Shows the progress panel until one of the callbacks hides it.
            progressBar.setVisibility(View.VISIBLE);
            ApiService apiService = ApiClient.getService();
            Call<ReleaseModel> call = apiService.getReleases("release", "getReleases");
            call.enqueue(new Callback<ReleaseModel>() {
                @Override
                public void onResponse(Call<ReleaseModel> call, Response<ReleaseModel> response) {
                    // A successful body fills all seven lists before the scroll area is revealed.
                    if (response.isSuccessful() && response.body()!=null) {

                        populateReleases(response.body());
                        releaseScroll.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }else {
                        releaseScroll.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<ReleaseModel> call, Throwable t) {
                    releaseScroll.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // An IOException marks a network failure and opens the connection error screen
                    // with this screen's name and extras, then finishes.
                    if (t instanceof IOException) {
                        Intent intent = new Intent(getApplicationContext(), Connectivity_Error.class);
                        IntentExtras.putActivityName(Release_anime.this, intent, "activity");
                        if (getIntent().getExtras() != null) {
                            IntentExtras.copyExtras(Release_anime.this, intent);
                        }
                        startActivity(intent);
                        finish();

                    }else if (!call.isCanceled() && !isDestroyed()) {
                        Intent intent = new Intent(getApplicationContext(), Data_Error.class);
                        IntentExtras.putActivityName(Release_anime.this, intent, "activity");
                        if (getIntent().getExtras() != null) {
                            IntentExtras.copyExtras(Release_anime.this, intent);
                        }
                        startActivity(intent);
                        finish();

                    }
                }
            });
            // Set right after enqueue, before any callback runs, so another onResume while the
            // request is in flight sends no second request.
            loaded = true;
        }

    }

    /**
     * Builds one adapter per day from the same response, in fixed Monday-to-Sunday order, all
     * sharing the one object returned by Glide.with(this).
     */
    public final void populateReleases(ReleaseModel releaseModel){
        // Glide.with on an activity returns a manager tied to that activity's lifecycle, so the
        // lists' image loads are paused and cleared along with it.
        RequestManager mGlide =  Glide.with(this);

        // Each day's episode list goes to its own new adapter, which replaces whatever that list
        // held before.
        mondayList.setAdapter(new AdapterRelease(releaseModel.getResponse().getMonday().getEpisodes(), mGlide));
        tuesdayList.setAdapter(new AdapterRelease(releaseModel.getResponse().getTuesday().getEpisodes(), mGlide));
        wednesdayList.setAdapter(new AdapterRelease(releaseModel.getResponse().getWednesday().getEpisodes(), mGlide));
        thursdayList.setAdapter(new AdapterRelease(releaseModel.getResponse().getThursday().getEpisodes(), mGlide));
        fridayList.setAdapter(new AdapterRelease(releaseModel.getResponse().getFriday().getEpisodes(), mGlide));
        saturdayList.setAdapter(new AdapterRelease(releaseModel.getResponse().getSaturday().getEpisodes(), mGlide));
        sundayList.setAdapter(new AdapterRelease(releaseModel.getResponse().getSunday().getEpisodes(), mGlide));
    }
}
