/*
 * Shows the user's favorite anime list in a drawer activity and lets the user re-sort it, search
 * it and pull it to refresh. A Sort_adapter holds the sort field, sort order and search query.
 * loadFragment reads those three values and swaps in a new Animes_list fragment built from them.
 * The sort dialogs change the adapter while they are open and reload only on accept. Search text
 * changes are debounced through a main-looper Handler, and the pull-to-refresh spinner is switched
 * on before each reload and off by loadFragment.
 */
package com.dravinor.animem2o.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravinor.animem2o.NavigationActivity;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.adapter.Sort_adapter;
import com.dravinor.animem2o.fragments.Animes_list;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;

import common.ui.dialog.util.DialogBuilderFactory;

public class favorites_anime_list extends NavigationActivity {

    /**
     * Holds the state that loadFragment reads. Its offset and page fields hold the codes to
     * restore when a sort dialog is refused.
     */
    public Sort_adapter sortAdapter;

    /**
     * Time in milliseconds of the last back press that did not exit. It is static, so every
     * instance of this class shares it.
     */
    public static long back_pressed;
    public MaterialAlertDialogBuilder dialog;
    /**
     * Runs the delayed search reload on the main thread. onDestroy clears it and sets it to null.
     */
    public Handler handler;
    public SwipeRefreshLayout refreshLayout;

    @Override
    public void onBackPressed() {
    // Exits only if the previous press was less than 2000 ms ago. For example, a press at 10,000
    // then one at 11,500 gives 12,000 > 11,500, so the activity exits; a second press at 12,500
    // only shows the toast again.
    if (back_pressed + 2000 > System.currentTimeMillis())
    {
    // Sends the back event on through the dispatcher and then also calls finish, so the activity
    // closes either way.
    getOnBackPressedDispatcher().onBackPressed();
    finish();
    } else {
        Toast.makeText(getBaseContext(), "اضغط رجوع مرة أخرى للعودة للصفحة الرئيسية",
                Toast.LENGTH_SHORT).show();
    // Starts the 2000 ms window that the next press is checked against.
    back_pressed = System.currentTimeMillis();
    }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites_anime_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        String mTitle = getResources().getString(R.string.menu_favorites_animes);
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
        // Must exist before loadFragment runs, because loadFragment reads the sort and search
        // values from it.
        sortAdapter = new Sort_adapter(getApplicationContext());
        handler = new Handler(Looper.getMainLooper());
        // Shows the spinner for the first load; loadFragment turns it off again right after
        // committing.
        refreshLayout.setRefreshing(true);
        loadFragment();

        // Pulling to refresh rebuilds the fragment with the current sort and search values.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList(favorites_anime_list.this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { getMenuInflater().inflate(R.menu.option_custom_member, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // search_src_text is the SearchView's own text field; this sets its text size to 14sp.
        AutoCompleteTextView autoComplete = searchView.findViewById(R.id.search_src_text);
        autoComplete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returns false so submit gets the default handling; the list already follows
                // every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Stores the query at once; the delayed reload passes whatever value is there when
                // it fires.
                getSortAdapter(favorites_anime_list.this).searchQuery = newText;
                // Reload the list once the query has stopped changing for a second
                getHandler(favorites_anime_list.this).removeCallbacksAndMessages(null);
                // Typing "a" at 0 ms and "ab" at 400 ms cancels the first post, so one reload runs
                // at about 1400 ms with "ab".
                getHandler(favorites_anime_list.this).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRefreshLayout(favorites_anime_list.this).setRefreshing(true);
                        refreshList(favorites_anime_list.this);
                    }
                }, 1000);
                return true;
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) dialog = null;
        if (handler != null) {
            // Drops any pending search reload so it cannot run after the activity is destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Suppresses lint's warning about using resource IDs as switch case labels.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.choose_order: {
                // Saves the current field code before the dialog changes anything; the refuse
                // button restores it.
                sortAdapter.offset = sortAdapter.getSortFieldCode();
                dialog = DialogBuilderFactory.create(this, R.style.DialogTheme, R.string.choose_order);
                // The current code is shown as checked. Each tap calls setSortField at once, so
                // the adapter holds the unconfirmed choice while the dialog is open.
                dialog.setSingleChoiceItems(R.array.sort_order_by_array, sortAdapter.getSortFieldCode(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getSortAdapter(favorites_anime_list.this).setSortField(which);
                    }
                });
                dialog.setPositiveButton(R.string.accept_dialog , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Accept makes the new code the saved one, then reloads the list with it.
                        getSortAdapter(favorites_anime_list.this).offset = getSortAdapter(favorites_anime_list.this).getSortFieldCode();
                        dialog.dismiss();
                        getRefreshLayout(favorites_anime_list.this).setRefreshing(true);
                        refreshList(favorites_anime_list.this);
                    }
                });
                dialog.setNegativeButton(R.string.refuse_dialog , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Refuse puts back the saved code. No reload is needed because the list
                        // was never rebuilt with the unconfirmed choice.
                        getSortAdapter(favorites_anime_list.this).setSortField(getSortAdapter(favorites_anime_list.this).offset);
                        dialog.dismiss();
                    }
                });
                // Not cancelable, so only the two buttons can close it. Every opening therefore
                // ends in either an accept or a restore.
                dialog.setCancelable(false);
                dialog.show();
            }
            break;
            case R.id.choose_type_order:
                // Same save, apply and restore pattern for the sort direction, with page holding
                // the saved order code.
                sortAdapter.page = sortAdapter.getSortOrderCode();
                dialog = DialogBuilderFactory.create(this, R.style.DialogTheme, R.string.choose_type_order);
                dialog.setSingleChoiceItems(R.array.sort_order_array, sortAdapter.getSortOrderCode(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getSortAdapter(favorites_anime_list.this).setSortOrder(which);
                    }
                });
                dialog.setPositiveButton(R.string.accept_dialog , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getSortAdapter(favorites_anime_list.this).page = getSortAdapter(favorites_anime_list.this).getSortOrderCode();
                        dialog.dismiss();
                        getRefreshLayout(favorites_anime_list.this).setRefreshing(true);
                        refreshList(favorites_anime_list.this);
                    }
                });
                dialog.setNegativeButton(R.string.refuse_dialog , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getSortAdapter(favorites_anime_list.this).setSortOrder(getSortAdapter(favorites_anime_list.this).page);
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
                break;
        }
        // Returns the result of the superclass for every item, including the two handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a pending search reload while paused. onResume does not post it again, so a query
        // typed just before pausing stays on the adapter but is not loaded until the next refresh.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    public final void loadFragment() {
        // Reads the three adapter values at call time, so each call builds a fresh fragment from
        // the current state.
        String sortOrder = sortAdapter.sortOrder;
        String sortField = sortAdapter.sortField;
        String searchQuery = sortAdapter.searchQuery;
        Fragment fragment = Animes_list.newInstance("getPageAllFavoritesOnly", "load", "favorites", sortOrder, sortField, searchQuery);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Replace removes the old list fragment from the container before adding the new one.
        transaction.replace(R.id.fragment_layout_list, fragment);
        transaction.commit();
        // The spinner is cleared right after the commit is scheduled, not when the fragment
        // finishes loading its data.
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
    }

    /**
     * These static helpers take the activity explicitly; the anonymous listeners reach its state
     * through them.
     */
    public static void refreshList(favorites_anime_list instance) {
        instance.loadFragment();
    }

    public static Handler getHandler(favorites_anime_list instance) {
        return instance.handler;
    }

    public static SwipeRefreshLayout getRefreshLayout(favorites_anime_list instance) {
        return instance.refreshLayout;
    }

    public static Sort_adapter getSortAdapter(favorites_anime_list instance) {
        return instance.sortAdapter;
    }

}
