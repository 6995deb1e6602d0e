/*
 * Shows the news list screen, with the same drawer, search box and double back press as the film
 * list. It offers only sort field and sort direction dialogs, and it configures a News_list
 * fragment through an argument Bundle. A Sort_adapter holds the sort and search state. The dialogs
 * and the debounced search change that state, and each accepted change calls loadFragment to
 * replace the fragment with a new one. Search reloads still pending are removed on pause and on
 * destroy.
 */
package com.dravinor.animem2o.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.FragmentTransaction;

import com.dravinor.animem2o.NavigationActivity;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.adapter.Sort_adapter;
import com.dravinor.animem2o.fragments.News_list;
import com.google.android.material.navigation.NavigationView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class news_list extends NavigationActivity {

    /**
     * Static, and separate from movie_list's field of the same name, so a press timed on one
     * screen does not count on the other. It starts at 0, so the first press only shows the
     * prompt.
     */
    public static long lastBackPressTime;
    public MaterialAlertDialogBuilder dialog;
    public Sort_adapter sortAdapter;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Used only to debounce search reloads; cleared on pause and released on destroy.
     */
    public Handler mainHandler;

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms exits: presses at t=5000 and t=6200 finish the activity,
        // while presses at 5000 and 7100 only show the prompt again.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            finish();
        } else {
            Toast.makeText(getBaseContext(), "اضغط رجوع مرة أخرى للعودة للصفحة الرئيسية",
                    Toast.LENGTH_SHORT).show();
            // Restarts the two-second window from this press.
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setToolbarTitle(toolbar, getResources().getString(R.string.menu_news_list), getApplicationContext());
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary,
                R.color.colorPrimary, R.color.colorPrimary);
        setupNavigationHeader(navigationView);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // Built with the two-argument constructor, passing false. No intent extras are read, so
        // the first load uses the adapter's own default query.
        sortAdapter = new Sort_adapter(getApplicationContext(), false);
        // Created before the menu exists, because the query listener uses it without a null check.
        mainHandler = new Handler(Looper.getMainLooper());
        // Spinner shown for the first load; loadFragment switches it off.
        refreshLayout.setRefreshing(true);
        loadFragment();
        // A pull sets the spinner by itself, so the listener only reloads.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFragment();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.option_news_list, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        AutoCompleteTextView searchTextView = searchView.findViewById(R.id.search_src_text);
        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView; reloads follow text
                // changes only.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query) {
                // The query is saved at once. Earlier pending reloads are dropped and one is
                // posted for 1000 ms later, so only a pause of one second after the last keystroke
                // reloads.
                sortAdapter.searchQuery = query;
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.postDelayed(new Runnable() {
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        loadFragment();
                    }
                }, 1000);
                return true;
            }
        });
        return true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(dialog != null){
            dialog = null;
        }
        if(mainHandler != null){
            // Drops a pending reload so it cannot run after destruction, then releases the
            // handler.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Change menu sort button dialog by item id
        if(id == R.id.choose_order){
            // offset holds the field code from before the dialog, because radio taps apply
            // setSortField at once; refuse restores it and accept re-records it.
            sortAdapter.offset = sortAdapter.getSortFieldCode();
            dialog = new MaterialAlertDialogBuilder(this, R.style.DialogTheme);
            dialog.setTitle(R.string.choose_order);
            // Uses sort_custom_order_by_array instead of the film list's array, so the index given
            // to setSortField refers to that resource's entries.
            dialog.setSingleChoiceItems(R.array.sort_custom_order_by_array, sortAdapter.getSortFieldCode(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogint, int which) {
                            sortAdapter.setSortField(which);
                        }
                    });
            dialog.setPositiveButton(R.string.accept_dialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    sortAdapter.offset = sortAdapter.getSortFieldCode();
                    dialog.dismiss();
                    refreshLayout.setRefreshing(true);
                    loadFragment();
                }
            });
            dialog.setNegativeButton(R.string.refuse_dialog, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    sortAdapter.setSortField(sortAdapter.offset);
                    dialog.dismiss();
                }
            });
            // Cannot be closed by back or an outside tap; only accept or refuse close it.
            dialog.setCancelable(false);
            dialog.show();
        }else if(id == R.id.choose_type_order){
            // page holds the sort direction code from before the dialog, so refuse can restore it
            // through setSortOrder.
            sortAdapter.page = sortAdapter.getSortOrderCode();
            dialog = new MaterialAlertDialogBuilder(this, R.style.DialogTheme);
            dialog.setTitle(R.string.choose_type_order);
            dialog.setSingleChoiceItems(R.array.sort_order_array, sortAdapter.getSortOrderCode(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogint, int which) {
                            sortAdapter.setSortOrder(which);
                        }
                    });
            dialog.setPositiveButton(R.string.accept_dialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    sortAdapter.page = sortAdapter.getSortOrderCode();
                    dialog.dismiss();
                    refreshLayout.setRefreshing(true);
                    loadFragment();
                }
            });
            dialog.setNegativeButton(R.string.refuse_dialog, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    sortAdapter.setSortOrder(sortAdapter.page);
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }
        // Every item is also passed to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mainHandler != null){
            // Drops a reload still waiting when the screen pauses; the typed query stays in
            // sortAdapter.searchQuery.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Loads the news list fragment with the current sort and search settings
     */
    public final void loadFragment(){
            //Create new fragment and to bundle to pass collection information to fragment
            Fragment fragment = new News_list();
            Bundle bundle = new Bundle();
            // The Bundle carries fixed method and type strings plus the current sort direction,
            // sort field and query; unlike the film list, no tag list is passed.
            bundle.putString("method", "getPageAllNews");
            bundle.putString("type", "load");
            bundle.putString("order", sortAdapter.sortOrder);
            bundle.putString("orderby", sortAdapter.sortField);
            bundle.putString("search", sortAdapter.searchQuery);
            // Arguments are attached before the transaction, so the fragment has them once it is
            // created.
            fragment.setArguments(bundle);
            //change the current fragment to newly created fragment
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace drops the previous list fragment, so every load starts a fresh one.
            transaction.replace(R.id.fragment_layout_list, fragment);
            transaction.commit();
            // Cleared right after the transaction is scheduled, before the new fragment runs.
            if(refreshLayout.isRefreshing()){
                refreshLayout.setRefreshing(false);
            }
    }
}
