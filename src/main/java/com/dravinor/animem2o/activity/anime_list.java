package com.dravinor.animem2o.activity;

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

import b.b.a.c_2;
import b.m.a.F;

import com.dravinor.animem2o.NavigationActivity;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.adapter.Sort_adapter;
import com.dravinor.animem2o.fragments.Animes_list;
import com.google.android.material.navigation.NavigationView;

import d.e.b.c.n.b_2;

/**
 * Anime list screen with a drawer, swipe-to-refresh, debounced search, and dialogs for tags, sort
 * field and sort order. Every change is applied by building a new list fragment.
 */
public class anime_list extends NavigationActivity {

    public SwipeRefreshLayout refreshLayout;
    /**
     * The field is static, so the two-second window is shared by all instances of this class and
     * survives recreating the screen.
     */
    public static long lastBackPressTime = 0;
    public Sort_adapter sortAdapter;
    public Handler handler;
    public b_2 dialog;

    // A second back press within two seconds leaves the screen
    @Override
    public void onBackPressed() {
        // For example, with a first press at 10000 ms, a second press at 11500 ms leaves because
        // 12000 > 11500. A press at 12500 ms only shows the hint again.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            mOnBackPressedDispatcher.a();
            finish();
        } else {
            Toast.makeText(getBaseContext(), "اضغط رجوع مرة أخرى للعودة للصفحة الرئيسية", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_anime_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        NavigationActivity.setToolbarTitle(toolbar, getResources().getString(R.string.menu_anime_list), getApplicationContext());
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        setupNavigationHeader(navigationView);

        c_2 toggle = new c_2(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.a(toggle);
        toggle.a();
        navigationView.setNavigationItemSelectedListener(this);

        // The adapter must exist before the intent extra is read and before the first load,
        // because both read its fields.
        this.sortAdapter = new Sort_adapter(getApplicationContext());

        Intent value = getIntent();
        // A search text passed by the launching screen becomes the initial query for the first
        // load.
        if (value.getExtras() != null) {
            if (value.hasExtra("search_text"))
                this.sortAdapter.searchQuery = value.getStringExtra("search_text");
        }

        // Bound to the main looper, so delayed reloads run on the UI thread and can touch views.
        handler = new Handler(Looper.getMainLooper());

        // The spinner is shown before the first load, which builds the fragment from the adapter's
        // default filters.
        refreshLayout.setRefreshing(true);
        loadAnimeList();

        // A swipe reloads with whatever tags, order and query the adapter holds at that moment.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadList(anime_list.this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.option_anime_list, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        SearchView search = (SearchView) item.getActionView();
        AutoCompleteTextView search_text = search.findViewById(R.id.search_src_text);
        // Shrinks the SearchView's inner text field to 14sp.
        search_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView. The list already
                // follows the text as it changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The query is stored at once, so any reload, including a swipe, uses the newest
                // text even before the delay ends.
                sortAdapter.searchQuery = newText;

                // Reload only after typing has paused for a second
                handler.removeCallbacksAndMessages(null);
                // Typing at 0, 300 and 700 ms cancels the earlier posts, so a single reload runs
                // at 1700 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        reloadList(anime_list.this);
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

        if(dialog != null)
            dialog = null;

        // Dropping pending posts keeps a delayed reload from running after the screen is
        // destroyed.
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.choose_tag) {
            // The current tag choice is recorded before the dialog opens. Cancel restores
            // savedSelectedIds, and only accept reloads.
            boolean[] selected_flags = this.sortAdapter.getSelectedFlags();
            this.sortAdapter.setSelectedIds(this.sortAdapter.selectedTags);

            b_2 builder  = new b_2(this, R.style.DialogTheme);
            builder.a(R.string.choose_tag);
            builder.a(R.array.animes_tags_values, selected_flags, new anime_list$5(this));

            builder.b(R.string.accept_dialog, new anime_list$4(this));

            builder.a(R.string.refuse_dialog, new anime_list$3(this));

            builder.a.r = false;
            // Keeps the last shown dialog; onDestroy clears it.
            dialog = builder;
            dialog.b();
        } else if (id == R.id.choose_order) {
            // offset is reused here to hold the sort field code from before the dialog, which
            // cancel restores.
            this.sortAdapter.offset = this.sortAdapter.getSortFieldCode();
            b_2 builder = new b_2(this, R.style.DialogTheme);
            builder.a(R.string.choose_order);
            builder.a(R.array.sort_order_by_array, sortAdapter.getSortFieldCode(), new anime_list$8(this));

            builder.b(R.string.accept_dialog, new anime_list$7(this));

            builder.a(R.string.refuse_dialog, new anime_list$6(this));

            builder.a.r = false;
            dialog = builder;
            dialog.b();
        } else if (id == R.id.choose_type_order) {
            // page is reused here to hold the sort order code from before the dialog, which cancel
            // restores.
            this.sortAdapter.page = this.sortAdapter.getSortOrderCode();
            b_2 builder = new b_2(this, R.style.DialogTheme);
            builder.a(R.string.choose_type_order);
            builder.a(R.array.sort_order_array, sortAdapter.getSortOrderCode(), new anime_list$11(this));

            builder.b(R.string.accept_dialog, new anime_list$10(this));

            builder.a(R.string.refuse_dialog, new anime_list$9(this));

            builder.a.r = false;
            dialog = builder;
            dialog.b();
        }

        // The superclass result is returned even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A reload still waiting on the delay is dropped. The query text stays in the adapter for
        // the next reload.
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each call builds a fresh fragment from the adapter's current tags, order, field and query.
     * Those values must be set before calling.
     */
    public final void loadAnimeList(){
        String method = "getPageAllAnimesOnly";
        String task = "load";
        String mode = "animes";

        Animes_list animes_list = Animes_list.newInstanceWithTags(method, task, mode, this.sortAdapter.selectedTags, this.sortAdapter.sortOrderValue, this.sortAdapter.sortFieldValue, this.sortAdapter.searchQuery);

        F fragmentTransaction = getSupportFragmentManager().a();
        fragmentTransaction.a(R.id.fragment_layout_list, animes_list);
        fragmentTransaction.a((String) null);
        fragmentTransaction.b();

        if(refreshLayout.c())
            refreshLayout.setRefreshing(false);
    }

    /**
     * Static accessors used by the separate dialog listener classes.
     */
    public static void reloadList(anime_list activity){
        activity.loadAnimeList();
    }

    public static Sort_adapter getSortAdapter(anime_list activity){
        return activity.sortAdapter;
    }

    public static Handler getHandler(anime_list activity){
        return activity.handler;
    }

    public static SwipeRefreshLayout getRefreshLayout(anime_list activity){
        return activity.refreshLayout;
    }
}
