/*
 * Home screen that combines a navigation drawer, an auto-scrolling image slider, a tabbed pager
 * and a toolbar search. onResume builds the content whenever initialized is false, which is the
 * case on the first resume or after onPause has torn things down. It also creates the handler used
 * to debounce search typing. onPause releases the slider, pager, tabs and handler, but only while
 * the screen is on. loadSliders fetches slides asynchronously and builds the pager right away
 * without waiting for them. Typing a query opens all_animes_list once input pauses for 1.5
 * seconds.
 */
package com.dravinor.animem2o.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.dravinor.animem2o.NavigationActivity;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.adapter.PagerAdapter;
import com.dravinor.animem2o.adapter.SliderAdapterSlideShow;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.helpers.FontCache;
import com.dravinor.animem2o.model.SliderModel;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.List;

public class MainActivity extends NavigationActivity {
    public SliderView imageSlider;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public AutoCompleteTextView searchTextView;
    public String searchText;
    public MenuItem searchMenuItem;
    public Handler handler;
    /**
     * False means the content must be rebuilt on the next resume; onPause clears it and onResume
     * sets it.
     */
    public boolean initialized = false;
    /**
     * Static, so it is shared by every MainActivity instance in the process. It starts at 0, so
     * the first press always shows the toast.
     */
    public static long lastBackPressTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        NavigationActivity.setToolbarTitle(toolbar, getResources().getString(R.string.main_page), getApplicationContext());
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        setupNavigationHeader(navigationView);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // A second back press within two seconds closes the app
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
                this.finish();
            } else {
                Toast.makeText(getBaseContext(), "اضغط رجوع مرة أخرى لإغلاق التطبيق", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh fetches the slides again and also rebuilds the pager, because loadSliders calls
        // setupViewPager.
        if (id == R.id.Refresh) {
            this.loadSliders();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Kept in a field so onResume can collapse the search view and the query listener can
        // check whether it is expanded.
        searchMenuItem = menu.findItem(R.id.action_search);
        SearchView search = (SearchView) searchMenuItem.getActionView();
        searchTextView = search.findViewById(R.id.search_src_text);
        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // The latest text is stored on each change, and the delayed runnable reads it when
                // it runs, so the final query is the one sent.
                setSearchText(query);
                // Open the search results once typing pauses
                if (getHandler(MainActivity.this) != null)
                    if (getSearchMenuItem(MainActivity.this).isActionViewExpanded()) {
                        // Clearing pending runnables restarts the 1500 ms timer on each keystroke;
                        // for example, keys typed at 0 ms and 1000 ms open results at 2500 ms.
                        // Between onPause and onResume the handler is null, so nothing is
                        // scheduled.
                        getHandler(MainActivity.this).removeCallbacksAndMessages(null);
                        getHandler(MainActivity.this).postDelayed(new Runnable() {
                            public void run() {
                                Intent intent = new Intent(MainActivity.this, all_animes_list.class);
                                intent.putExtra("search_text", getSearchText());
                                // The stored text is cleared after it has been copied into the
                                // intent, and the visible field is emptied after the launch.
                                setSearchText("");
                                startActivity(intent);
                                getSearchTextView(MainActivity.this).setText("");
                            }
                        }, 1500);
                    }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }
        });
        return true;
    }


    public void loadSliders() {
        // The response arrives asynchronously, and the slider is built only when the reply
        // succeeds with a body.
        ApiClient.getService().getAllSlider("slider", "getAllSlider").enqueue(new Callback<SliderModel>() {
            @Override
            public void onResponse(Call<SliderModel> call, Response<SliderModel> response) {
                if (response.isSuccessful() && response.body() != null) {
                    showSliders(response.body().getResponse());
                    call.cancel();
                }
            }

            @Override
            public void onFailure(Call<SliderModel> call, Throwable t) {
                // An IOException is treated as lost connectivity: the error screen is opened with
                // this class name and the current extras, and this activity finishes.
                if (t instanceof IOException) {
                    Intent intent = new Intent(getApplicationContext(), Connectivity_Error.class);
                    intent.putExtra("activity", MainActivity.this.getClass().getName());
                    if (getIntent().getExtras() != null) intent.putExtras(getIntent().getExtras());
                    startActivity(intent);
                    finish();
                } else {
                    try {
                        // Other failures ask Google Play services to update the security provider
                        // and log any Play services exception to Crashlytics. The request itself
                        // is not retried.
                        ProviderInstaller.installIfNeeded(MainActivity.this);
                    } catch (GooglePlayServicesRepairableException e) {
                        Crashlytics.logException(e);
                    } catch (GooglePlayServicesNotAvailableException e) {
                        Crashlytics.logException(e);
                    }
                }
            }
        });
        // The pager is built at once, independent of the slider request's outcome.
        setupViewPager();
    }

    public void showSliders(List<SliderModel.Response> sliderModelList) {
        SliderAdapterSlideShow adapter = new SliderAdapterSlideShow(Glide.with(getApplicationContext()), sliderModelList);
        imageSlider = findViewById(R.id.imageSlider);
        imageSlider.setSliderAdapter(adapter);
        imageSlider.setIndicatorAnimation(IndicatorAnimations.WORM);
        imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        imageSlider.setAutoCycleDirection(0);
        // Each slide stays for 8 seconds before the slider moves on, and auto-cycling starts at
        // once.
        imageSlider.setScrollTimeInSec(8);
        imageSlider.startAutoCycle();
    }

    public void setupViewPager() {
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        tabLayout = findViewById(R.id.tab_layout_homepage);
        viewPager = findViewById(R.id.pager_home_page);
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);
        Typeface myTypeface = FontCache.get("fonts/jf_flat_1.ttf", this.getApplicationContext());
        // The TabLayout's first child is the strip that holds one view group per tab. The nested
        // loop sets the font on every TextView in each tab, so it must run after
        // setupWithViewPager has created the tabs.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int ViewGroupSize = vg.getChildCount();
        for (int j = 0; j < ViewGroupSize; j++) {
            ViewGroup vgTag = (ViewGroup) vg.getChildAt(j);
            int viewTagSize = vgTag.getChildCount();
            for (int i = 0; i < viewTagSize; i++) {
                View tabViewChild = vgTag.getChildAt(i);
                if (tabViewChild instanceof TextView) ((TextView) tabViewChild).setTypeface(myTypeface);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Teardown happens only while the screen is on. A pause caused by the screen turning off
        // keeps the views and handler and leaves initialized true, so the next resume does not
        // reload.
        if (NavigationActivity.isScreenOn(this.getApplicationContext()) && initialized) {
            if (imageSlider != null) {
                imageSlider.setSliderAdapter(null);
                imageSlider = null;
            }
            if (viewPager != null) {
                viewPager.removeAllViews();
                viewPager = null;
            }
            if (tabLayout != null) {
                tabLayout.removeAllTabs();
                tabLayout = null;
            }
            initialized = false;
            if (handler != null) {
                // Cancels any search launch that is still pending before the handler is dropped.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!initialized) {
            loadSliders();
            // The handler exists only between onResume and onPause, so search debouncing is active
            // only while the screen is resumed.
            handler = new Handler(Looper.getMainLooper());
            initialized = true;
            // Collapses a search view left expanded, for example after coming back from the search
            // results.
            if (searchMenuItem != null)
                if (searchMenuItem.isActionViewExpanded()) searchMenuItem.collapseActionView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Static accessors used by the anonymous search listener to read the current handler and
     * views.
     */
    public static Handler getHandler(MainActivity activity) {
        return activity.handler;
    }

    public static MenuItem getSearchMenuItem(MainActivity activity) {
        return activity.searchMenuItem;
    }

    public static AutoCompleteTextView getSearchTextView(MainActivity activity) {
        return activity.searchTextView;
    }
}
