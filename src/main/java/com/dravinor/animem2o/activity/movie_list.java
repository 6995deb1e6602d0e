/*
 * Shows a drawer screen that lists films in an Animes_list fragment and lets the user filter by
 * tags, pick a sort field and direction, and search. One Sort_adapter holds all of this filter
 * state. The menu dialogs and the search box change it, and each accepted change calls
 * loadFragment, which swaps in a new list fragment built from that state. Typing in search is
 * debounced through mainHandler, and reloads still pending are dropped on pause and on destroy.
 * Back must be pressed twice within two seconds to leave.
 */
package com.dravinor.animem2o.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.FragmentTransaction;

import com.dravinor.animem2o.NavigationActivity;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.adapter.Sort_adapter;
import com.dravinor.animem2o.fragments.Animes_list;
import com.google.android.material.navigation.NavigationView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class movie_list extends NavigationActivity {

    /**
     * Static, so every instance of this class shares one timestamp. It starts at 0, so the first
     * back press after launch only shows the prompt.
     */
    public static long lastBackPressTime;
    /**
     * Builder of the dialog last opened from the options menu; each menu choice replaces it and
     * onDestroy clears it.
     */
    public MaterialAlertDialogBuilder dialog;
    public Sort_adapter sortAdapter;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Main-thread handler used only to schedule the delayed search reload; its queue is cleared
     * before each new post, on pause and on destroy.
     */
    public Handler mainHandler;

    @Override
    public void onBackPressed() {
        // Exits only when the previous press was under 2000 ms ago: a press at t=10000 followed by
        // one at t=11500 finishes the activity, while one at t=12500 shows the prompt again and
        // restarts the window.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            finish();
        } else {
            Toast.makeText(getBaseContext(), "اضغط رجوع مرة أخرى للعودة للصفحة الرئيسية",
                    Toast.LENGTH_SHORT).show();
            // Records this press so that a second one within two seconds exits.
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setToolbarTitle(toolbar, getResources().getString(R.string.menu_movie_list), getApplicationContext());
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        // The same colour is passed four times, so the spinner keeps one colour through its whole
        // colour cycle.
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary,
                R.color.colorPrimary, R.color.colorPrimary);
        setupNavigationHeader(navigationView);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Drawer item clicks go to this activity through the listener it inherits from
        // NavigationActivity, since this class declares none.
        navigationView.setNavigationItemSelectedListener(this);
        // Created before the intent is read and before the first load, because both of them use
        // its fields.
        sortAdapter = new Sort_adapter(getApplicationContext());
        Intent intent = getIntent();
        // A search_text extra seeds the query, so the first list shown is already filtered by it;
        // with no extras the adapter keeps its own default query.
        if (intent.getExtras() != null) {
            if (intent.hasExtra("search_text")) {
                String searchText = intent.getStringExtra("search_text");
                sortAdapter.searchQuery = searchText;
            }
        }
        // Must exist before the menu's query listener fires, because that listener calls it
        // without a null check.
        mainHandler = new Handler(Looper.getMainLooper());
        // Shows the spinner for the initial load; loadFragment turns it off again.
        refreshLayout.setRefreshing(true);
        loadFragment();
        // A pull gesture turns the spinner on by itself, so this listener only reloads.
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
        getMenuInflater().inflate(R.menu.option_movie_list, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        AutoCompleteTextView searchTextView = searchView.findViewById(R.id.search_src_text);
        // Sets the text inside the SearchView to 14sp; search_src_text is the id of the AppCompat
        // SearchView's own text field.
        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; reloads come
                // only from text changes.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query) {
                // The query is stored at once, but the reload waits. All pending callbacks are
                // removed and a new one is posted for 1000 ms later, so typing "n", "na", "nar"
                // 300 ms apart causes a single reload one second after the last key.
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
            // Removes any pending search reload so it cannot run after the activity is gone, then
            // releases the handler.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Change menu sort button dialog by item id
        if (id == R.id.choose_tag){
            // The flags are read before the dialog is built, so its checkboxes open showing the
            // current selection.
            boolean[] selectedFlags = sortAdapter.getSelectedFlags();
            // Passes selectedTags to setSelectedIds before the dialog edits them; the negative
            // button later hands selectedIds back through setSelectedTags.
            sortAdapter.setSelectedIds(sortAdapter.selectedTags);
            dialog = new MaterialAlertDialogBuilder(this, R.style.DialogTheme);
            dialog.setTitle(R.string.choose_tag);
            // which is an index into the animes_tags_values array and is used directly on allTags,
            // so allTags must list the tags in the same order as that resource.
            dialog.setMultiChoiceItems(R.array.animes_tags_values, selectedFlags,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which,
                                            boolean isChecked) {
                            if(isChecked){
                                sortAdapter.selectedTags.add(sortAdapter.allTags.get(which));
                            }else if (sortAdapter.selectedTags.contains(sortAdapter.allTags.
                                    get(which))){
                                sortAdapter.selectedTags.remove(sortAdapter.allTags.
                                        get(which));
                            }
                        }
                    });
            dialog.setPositiveButton(R.string.accept_dialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Accept stores the edited selection through setSelectedIds and reloads the
                    // list with it.
                    sortAdapter.setSelectedIds(sortAdapter.selectedTags);
                    dialog.dismiss();
                    refreshLayout.setRefreshing(true);
                    loadFragment();
                }
            });
            dialog.setNegativeButton(R.string.refuse_dialog, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    sortAdapter.setSelectedTags(sortAdapter.selectedIds);
                    dialog.dismiss();
                }
            });
            // Not cancelable, so tapping outside or pressing back does not close it; it closes
            // only through accept or refuse.
            dialog.setCancelable(false);
            dialog.show();
        }else if(id == R.id.choose_order){
            // offset keeps the field code from before the dialog, because each radio tap calls
            // setSortField at once. Example: code 1 at open, tap 3, refuse, and setSortField(1)
            // puts back 1; accept instead stores 3 in offset and reloads.
            sortAdapter.offset = sortAdapter.getSortFieldCode();
            dialog = new MaterialAlertDialogBuilder(this, R.style.DialogTheme);
            dialog.setTitle(R.string.choose_order);
            dialog.setSingleChoiceItems(R.array.sort_order_by_array, sortAdapter.getSortFieldCode(),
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
            dialog.setCancelable(false);
            dialog.show();
        }else if(id == R.id.choose_type_order){
            // page keeps the sort direction code from before the dialog, so refuse can put it back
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
        // Every item, including the three handled above, is also passed to the superclass, and its
        // result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mainHandler != null){
            // Drops pending reloads when the screen leaves the foreground; a query typed just
            // before is still held in sortAdapter.searchQuery and is used by the next load.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Loads the list fragment with the current tag, sort and search settings
     */
    public final void loadFragment() {
        //Create new fragment
        Animes_list fragment = Animes_list.newInstanceWithTags("getPageAllMoviesOnly", "load",
                        "films", sortAdapter.selectedTags, sortAdapter.sortOrder,
                sortAdapter.sortField, sortAdapter.searchQuery);
        //change the current fragment to newly created fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment the container holds, so each load starts a fresh list
        // instead of stacking fragments.
        transaction.replace(R.id.fragment_layout_list, fragment);
        // commit() schedules the transaction instead of running it at once, so the new fragment
        // starts after this method returns.
        transaction.commit();
        // The spinner is cleared right after scheduling, whether the load came from onCreate, a
        // dialog, search or a pull.
        if(refreshLayout.isRefreshing()){
            refreshLayout.setRefreshing(false);
        }
    }
}
