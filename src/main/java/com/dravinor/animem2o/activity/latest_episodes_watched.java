/*
 * Shows the episodes the user last watched in a drawer activity with pull-to-refresh. It has no
 * sorting, search or options menu. Each load and each pull replaces the list container with a new
 * Seasons_list built from two fixed arguments.
 */
package com.dravinor.animem2o.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravinor.animem2o.NavigationActivity;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.fragments.Seasons_list;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;

public class latest_episodes_watched extends NavigationActivity {

    /**
     * Time of the last back press that did not exit. It is static to this class only.
     */
    public static long back_pressed;
    public MaterialAlertDialogBuilder dialog;
    public SwipeRefreshLayout refreshLayout;

    @Override
    public void onBackPressed() {
    // A second press counts only within 2000 ms of the first. With a first press at 3,000, a
    // second at 4,999 exits, since 5,000 > 4,999; a second at 5,000 does not.
    if (back_pressed + 2000 > System.currentTimeMillis())
    {
    getOnBackPressedDispatcher().onBackPressed();
    // Sends the back event through the dispatcher and then also finishes the activity.
    finish();
    } else {
        Toast.makeText(getBaseContext(), "اضغط رجوع مرة أخرى للعودة للصفحة الرئيسية",
                Toast.LENGTH_SHORT).show();
    back_pressed = System.currentTimeMillis();
    }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_latest_episodes_watched);
        Toolbar toolbar = findViewById(R.id.toolbar);
        String mTitle = this.getResources().getString(R.string.menu_last_episodes);
        setToolbarTitle(toolbar, mTitle, getApplicationContext());
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary);
        setupNavigationHeader(navigationView);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // Shows the spinner for the first load; loadFragment switches it off once the transaction
        // is committed.
        refreshLayout.setRefreshing(true);
        loadFragment();
        // The listener is attached after the first load, so pulling starts a new replace with the
        // same fixed arguments.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList(latest_episodes_watched.this);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) dialog = null;
    }

    public void onPause() {
        super.onPause();
    }

    @SuppressLint("CommitTransaction")
    public final void loadFragment() {
        // The arguments are fixed, so every reload asks for the same page; nothing here varies
        // them.
        Fragment fragment = Seasons_list.newInstance("getPageAllEpisodesLastWatched", "last_watched");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_layout_list, fragment);
        transaction.commit();
        // The spinner is cleared as soon as the commit is scheduled, before the new fragment has
        // loaded anything.
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
    }

    public static void refreshList(latest_episodes_watched instance) {
        instance.loadFragment();
    }

}
