/*
 * Shows a rating-based anime list screen with a navigation drawer, where the list itself is an
 * Animes_list fragment that loadFragment rebuilds from the current sortOrder, sortField and
 * searchQuery of a Sort_adapter. Pull-to-refresh, the search box and the accept buttons of the two
 * sort dialogs all end in refresh, which puts a fresh fragment in place of the old one. A
 * main-looper Handler delays search-driven reloads, and onPause and onDestroy drop any reload
 * still queued on it. sortAdapter, handler and refreshLayout are set in onCreate, so the other
 * callbacks rely on onCreate having run.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.FragmentTransaction;

import com.dravinor.animem2o.NavigationActivity;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.adapter.Sort_adapter;
import com.dravinor.animem2o.fragments.Animes_list;
import com.google.android.material.navigation.NavigationView;

import common.ui.dialog.util.DialogBuilderFactory;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class rating_anime_list extends NavigationActivity{
    /**
     * Static, so one timestamp is shared by every instance of this screen and outlives a recreated
     * activity; zero means no earlier press has been recorded.
     */
    public static long lastBackPressTime = 0;

    /**
     * The Sort adapter.
     */
    public Sort_adapter sortAdapter;
    /**
     * The Handler.
     */
    public Handler handler;
    public MaterialAlertDialogBuilder dialog = null;
    public SwipeRefreshLayout refreshLayout;

    @Override
    public void onBackPressed() {
        // Exits only on a second press within 2000 ms of the stored one. Example: a press at 10000
        // ms stores 10000; a press at 11500 passes because 12000 > 11500 and finishes, while one
        // at 12500 shows the hint again and stores 12500 as the new start.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            finish();
        }else {
            Toast.makeText(getBaseContext(), "اضغط رجوع مرة أخرى للعودة للصفحة الرئيسية", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Gets sort adapter.
     *
     * @param activity the activity
     * @return the sort adapter
     */
    public static Sort_adapter getSortAdapter(rating_anime_list activity) {
        // Reads the field of the passed instance rather than this, so callers inside anonymous
        // classes pass rating_anime_list.this.
        return activity.sortAdapter;
    }

    /**
     * Gets handler.
     *
     * @param activity the activity
     * @return the handler
     */
    public static Handler getHandler(rating_anime_list activity) {
        return activity.handler;
    }

    /**
     * Gets refresh layout.
     *
     * @param activity the activity
     * @return the refresh layout
     */
    public static SwipeRefreshLayout getRefreshLayout(rating_anime_list activity) {
        return activity.refreshLayout;
    }

    /**
     * Refresh data in activity.
     *
     * @param activity the activity
     */
    public static void refresh(rating_anime_list activity) {
        // Reloading means replacing the fragment; callers that want the spinner visible call
        // setRefreshing(true) first, because loadFragment only ever clears it.
        activity.loadFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_anime_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        NavigationActivity.setToolbarTitle(toolbar, getResources().getString(R.string.menu_rating_animes), getApplicationContext());
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        // All four scheme colours are the same, so the spinner stays one colour throughout.
        refreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary);
        setupNavigationHeader(navigationView);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // Created before the first loadFragment call, which reads its sort order, sort field and
        // search query.
        sortAdapter = new Sort_adapter(getApplicationContext());
        // Bound to the main looper so delayed search reloads run on the UI thread, where view and
        // fragment changes are allowed.
        handler = new Handler(Looper.getMainLooper());
        // Turned on before the first load so loadFragment sees isRefreshing() as true and clears
        // it once the transaction is committed.
        refreshLayout.setRefreshing(true);
        loadFragment();
        // The swipe listener calls refresh without setting the spinner itself, since the swipe
        // gesture already shows it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(rating_anime_list.this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.option_custom_member, menu);

        // The search action hosts an appcompat SearchView; search_src_text is its inner text
        // field, shrunk to 14sp here.
        SearchView searchView = (SearchView) (menu.findItem(R.id.action_search).getActionView());

        AutoCompleteTextView search_text =
                searchView.findViewById(R.id.search_src_text);
        search_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; reloads come
                // only from text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Stores the query at once but delays the reload: each keystroke removes anything
                // queued on the handler and schedules a new reload 1000 ms later, so typing "one"
                // quickly gives a single reload about a second after the last letter, using the
                // query "one".
                getSortAdapter(rating_anime_list.this).searchQuery = newText;
                getHandler(rating_anime_list.this).removeCallbacksAndMessages(null);
                getHandler(rating_anime_list.this).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRefreshLayout(rating_anime_list.this).setRefreshing(true);
                        refresh(rating_anime_list.this);
                    }
                }, 1_000);
                // True marks the text change as handled.
                return true;
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog = null;
        }
        if (handler != null) {
            // Drops a queued search reload so it cannot run after the activity is destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.choose_order:
                // Saves the current sort-field code in offset before the dialog opens; picking an
                // item applies setSortField immediately, so the refuse button needs this saved
                // value to restore the earlier choice.
                sortAdapter.offset = sortAdapter.getSortFieldCode();

                dialog = DialogBuilderFactory.create(rating_anime_list.this, R.style.DialogTheme, R.string.choose_order);
                // The adapter's current code doubles as the preselected index into
                // sort_order_by_array.
                dialog.setSingleChoiceItems(R.array.sort_order_by_array, getSortAdapter(rating_anime_list.this).getSortFieldCode(),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getSortAdapter(rating_anime_list.this).setSortField(which);
                            }
                        }).setPositiveButton(R.string.accept_dialog, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Accept makes the applied choice the new saved value and reloads with the
                        // spinner shown.
                        getSortAdapter(rating_anime_list.this).offset =
                                getSortAdapter(rating_anime_list.this).getSortFieldCode();
                        dialog.dismiss();
                        getRefreshLayout(rating_anime_list.this).setRefreshing(true);
                        refresh(rating_anime_list.this);
                    }
                }).setNegativeButton(R.string.refuse_dialog, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refuse rolls back to the code saved when the dialog opened, without
                        // reloading.
                        getSortAdapter(rating_anime_list.this).setSortField(getSortAdapter(rating_anime_list.this).offset);
                        dialog.dismiss();
                    }
                });
                // Not cancelable, so the dialog closes only through accept or refuse and an
                // applied selection is always either confirmed or rolled back.
                dialog.setCancelable(false);
                dialog.show();
                break;
            case R.id.choose_type_order:
                // Same flow as the sort-field dialog, with page holding the saved sort-order code
                // instead of offset.
                sortAdapter.page = sortAdapter.getSortOrderCode();

                dialog = DialogBuilderFactory.create(rating_anime_list.this, R.style.DialogTheme, R.string.choose_type_order);
                dialog.setSingleChoiceItems(R.array.sort_order_array, getSortAdapter(rating_anime_list.this).getSortOrderCode(),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getSortAdapter(rating_anime_list.this).setSortOrder(which);
                            }
                        }).setPositiveButton(R.string.accept_dialog, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getSortAdapter(rating_anime_list.this).page =
                                getSortAdapter(rating_anime_list.this).getSortOrderCode();
                        dialog.dismiss();
                        getRefreshLayout(rating_anime_list.this).setRefreshing(true);
                        refresh(rating_anime_list.this);
                    }
                }).setNegativeButton(R.string.refuse_dialog, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getSortAdapter(rating_anime_list.this).setSortOrder(getSortAdapter(rating_anime_list.this).page);
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
                break;
        }
        // Every item, including the two handled here, is also passed to the superclass, whose
        // result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Stops a pending search reload from firing while paused; the typed text stays in
            // searchQuery and is used by the next refresh.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Load fragment.
     */
    public final void loadFragment() {
        // These three fixed strings are passed unchanged to Animes_list.newInstance; only sort
        // order, sort field and search query vary between calls.
        String mode = "ratings";
        String method = "getPageAllRatingOnly";
        String listType = "load";
        Animes_list fragment = Animes_list.newInstance(method, listType, mode, sortAdapter.sortOrder,
                sortAdapter.sortField, sortAdapter.searchQuery);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Replacing rather than adding keeps one list fragment in the container however many
        // reloads happen.
        fragmentTransaction.replace(R.id.fragment_layout_list, fragment);
        fragmentTransaction.commit();
        // The spinner is cleared as soon as the transaction is committed, not when the new
        // fragment's data arrives.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }
}
