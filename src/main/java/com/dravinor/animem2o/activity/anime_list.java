/*
 * Shows the anime catalogue as an Animes_list fragment, filtered by the tags, sort field, sort
 * order and search text held in one Sort_adapter, and rebuilds that fragment each time a filter is
 * committed. Filters change through three non-cancelable dialogs whose static nested listeners
 * reach the activity through static accessors. Each dialog first saves the current value in a
 * Sort_adapter field, choice listeners edit the live value, cancel restores the saved one, and
 * accept saves the new one and reloads. Typing in the search box and swipe-to-refresh also reload;
 * typing reloads only after a one-second pause, posted on a main-thread Handler that onPause and
 * onDestroy clear. A static timestamp makes the back button need two presses within two seconds.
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

public class anime_list extends NavigationActivity {

    /**
     * Spinner shown around each reload; public so the static listener classes can reach it through
     * getRefreshLayout.
     */
    public SwipeRefreshLayout refreshLayout;
    /**
     * Static, so the timestamp is shared by every instance of this activity within the process;
     * the starting 0 is far in the past, so the first press shows the toast.
     */
    public static long lastBackPressTime = 0;
    /**
     * Holds the list filters: selected tags, sort field and order, and search text. Its offset,
     * page and selectedIds fields hold the values saved while a dialog is open.
     */
    public Sort_adapter sortAdapter;
    /**
     * Main-looper Handler that runs the delayed search reload; created in onCreate and set to null
     * in onDestroy.
     */
    public Handler handler;
    /**
     * Keeps the builder of the last dialog shown, not the dialog itself.
     */
    public MaterialAlertDialogBuilder dialog;

    // A second back press within two seconds leaves the screen
    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms stores that time; a second press at 11500 ms gives 12000 >
        // 11500 and leaves, while one at 12500 ms shows the toast again.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            getOnBackPressedDispatcher().onBackPressed();
            finish();
        } else {
            Toast.makeText(getBaseContext(), "اضغط رجوع مرة أخرى للعودة للصفحة الرئيسية", Toast.LENGTH_SHORT).show();
            // Starts a new two-second window from this press.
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
        // The same color is given four times, so every phase of the spinner animation uses it.
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        setupNavigationHeader(navigationView);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state; the
        // listener added just before keeps it updated as the drawer slides.
        toggle.syncState();
        // Drawer item taps go to the handler this class inherits from NavigationActivity.
        navigationView.setNavigationItemSelectedListener(this);

        // Created before the first load and before the options menu exists, because both
        // loadAnimeList and the search listener read it.
        this.sortAdapter = new Sort_adapter(getApplicationContext());

        Intent intent = getIntent();
        // A search text passed by the launching screen goes into the filter before the first load,
        // so the opening list is already filtered; without the extra, searchQuery keeps the
        // adapter's own starting value.
        if (intent.getExtras() != null) {
            if (intent.hasExtra("search_text"))
                this.sortAdapter.searchQuery = intent.getStringExtra("search_text");
        }

        // Must exist before onCreateOptionsMenu installs the search listener, which posts to it.
        handler = new Handler(Looper.getMainLooper());

        // loadAnimeList turns the spinner off right after committing the fragment, so it is
        // visible only during that call.
        refreshLayout.setRefreshing(true);
        loadAnimeList();

        // The swipe gesture shows the spinner itself, so this listener reloads without calling
        // setRefreshing(true) first.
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
        // search_src_text is the inner text field of the appcompat SearchView; reaching it is how
        // the query text is set to 14sp.
        AutoCompleteTextView search_text = search.findViewById(R.id.search_src_text);
        search_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; the list
                // already follows each text change below.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Stored at once although the reload waits, so any earlier reload, from a swipe or
                // a dialog, already uses the newest text.
                sortAdapter.searchQuery = newText;

                // Reload only after typing has paused for a second
                handler.removeCallbacksAndMessages(null);
                // Example: typing a at 0 ms and ab at 400 ms removes the first post, and one
                // reload with ab runs at about 1400 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Turned on here because, unlike a swipe, a typed search does not show the
                        // spinner by itself.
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

        // Only the builder reference is dropped; a dialog still on screen is not dismissed here.
        if(dialog != null)
            dialog = null;

        if(handler != null){
            // Dropping pending posts keeps a delayed search reload from running after the activity
            // is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.choose_tag) {
            // The current tag choice is recorded before the dialog opens. Cancel restores
            // selectedIds, and only accept reloads.
            boolean[] selected_flags = this.sortAdapter.getSelectedFlags();
            // Must run before show, because TagChoiceListener edits selectedTags on every click
            // while the dialog is open.
            this.sortAdapter.setSelectedIds(this.sortAdapter.selectedTags);

            MaterialAlertDialogBuilder builder  = new MaterialAlertDialogBuilder(this, R.style.DialogTheme);
            builder.setTitle(R.string.choose_tag);
            // selected_flags gives each row its starting check mark, so its order has to match
            // animes_tags_values.
            builder.setMultiChoiceItems(R.array.animes_tags_values, selected_flags, new TagChoiceListener(this));

            builder.setPositiveButton(R.string.accept_dialog, new TagAcceptListener(this));

            builder.setNegativeButton(R.string.refuse_dialog, new TagCancelListener(this));

            // Non-cancelable, so a back press or an outside touch cannot close the dialog; it
            // closes only through a button, whose listener restores or saves the edited tags.
            builder.setCancelable(false);
            dialog = builder;
            dialog.show();
        } else if (id == R.id.choose_order) {
            // offset keeps the sort field code as it was before the dialog opens;
            // SortFieldCancelListener puts it back.
            this.sortAdapter.offset = this.sortAdapter.getSortFieldCode();
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.DialogTheme);
            builder.setTitle(R.string.choose_order);
            // The value of getSortFieldCode is used as the checked row of sort_order_by_array, and
            // setSortField later receives a row index, so codes and row positions must agree.
            builder.setSingleChoiceItems(R.array.sort_order_by_array, sortAdapter.getSortFieldCode(), new SortFieldChoiceListener(this));

            builder.setPositiveButton(R.string.accept_dialog, new SortFieldAcceptListener(this));

            builder.setNegativeButton(R.string.refuse_dialog, new SortFieldCancelListener(this));

            builder.setCancelable(false);
            dialog = builder;
            dialog.show();
        } else if (id == R.id.choose_type_order) {
            // page keeps the sort order code from before the dialog; SortOrderCancelListener
            // restores it and SortOrderAcceptListener replaces it.
            this.sortAdapter.page = this.sortAdapter.getSortOrderCode();
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.DialogTheme);
            builder.setTitle(R.string.choose_type_order);
            // As with the sort field, the value of getSortOrderCode doubles as the checked row
            // index of sort_order_array.
            builder.setSingleChoiceItems(R.array.sort_order_array, sortAdapter.getSortOrderCode(), new SortOrderChoiceListener(this));

            builder.setPositiveButton(R.string.accept_dialog, new SortOrderAcceptListener(this));

            builder.setNegativeButton(R.string.refuse_dialog, new SortOrderCancelListener(this));

            builder.setCancelable(false);
            dialog = builder;
            dialog.show();
        }

        // Every item, handled here or not, is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pending search reload is dropped here, but searchQuery already holds the text, so the
        // next swipe or accepted dialog applies it.
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each call builds a new list fragment from the current adapter filters and replaces the
     * previous one instead of updating it.
     */
    public final void loadAnimeList(){
        String method = "getPageAllAnimesOnly";
        String task = "load";
        String mode = "animes";

        // The filters are read at this moment, so callers change the adapter before calling.
        Animes_list animes_list = Animes_list.newInstanceWithTags(method, task, mode, this.sortAdapter.selectedTags, this.sortAdapter.sortOrder, this.sortAdapter.sortField, this.sortAdapter.searchQuery);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_layout_list, animes_list);
        // commitAllowingStateLoss lets the swap run even after the activity state has been saved;
        // the change may then be missing if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();

        // A commit is carried out later, not at once, so the spinner stops before the new fragment
        // has shown anything.
        if(refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }

    /**
     * These static helpers let the static nested listeners reach the activity's members through
     * the activity reference each one stores.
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

    /**
     * Negative button of the tag dialog: sets selectedTags back from selectedIds and closes
     * without reloading.
     */
    public static class TagCancelListener implements DialogInterface.OnClickListener {

        public final anime_list activity;

        public TagCancelListener(anime_list activity){
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            anime_list.getSortAdapter(activity).setSelectedTags(anime_list.getSortAdapter(activity).selectedIds);
            dialog.dismiss();
        }
    }

    /**
     * Positive button: stores the edited tags as selectedIds, so a later cancel returns to them,
     * then reloads with the spinner shown.
     */
    public static class TagAcceptListener implements DialogInterface.OnClickListener {

        public final anime_list activity;

        public TagAcceptListener(anime_list activity){
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            anime_list.getSortAdapter(activity).setSelectedIds(anime_list.getSortAdapter(activity).selectedTags);
            dialog.dismiss();
            anime_list.getRefreshLayout(activity).setRefreshing(true);
            anime_list.reloadList(activity);
        }
    }

    /**
     * Keeps selectedTags in step with each check or uncheck while the tag dialog is open.
     */
    public static class TagChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

        public final anime_list activity;

        public TagChoiceListener(anime_list activity){
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            if (isChecked) {
                // which is the row index in animes_tags_values and is mapped through allTags, so both
                // must list tags in the same order.
                Integer tagId = anime_list.getSortAdapter(activity).allTags.get(which);
                anime_list.getSortAdapter(activity).selectedTags.add(tagId);
            } else if (anime_list.getSortAdapter(activity).selectedTags.contains(anime_list.getSortAdapter(activity).allTags.get(which))) {
                Integer tagId = anime_list.getSortAdapter(activity).allTags.get(which);
                // tagId is declared Integer, so if selectedTags is a List this removes by value
                // rather than by position.
                anime_list.getSortAdapter(activity).selectedTags.remove(tagId);
            }
        }
    }

    /**
     * Negative button of the sort field dialog: restores the field saved in offset; no reload,
     * because the list still uses it.
     */
    public static class SortFieldCancelListener implements DialogInterface.OnClickListener {

        public final anime_list activity;

        public SortFieldCancelListener(anime_list activity){
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            anime_list.getSortAdapter(activity).setSortField(anime_list.getSortAdapter(activity).offset);
            dialog.dismiss();
        }
    }

    /**
     * Positive button: makes the chosen field the new saved value, then reloads.
     */
    public static class SortFieldAcceptListener implements DialogInterface.OnClickListener {

        public final anime_list activity;

        public SortFieldAcceptListener(anime_list activity){
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            anime_list.getSortAdapter(activity).offset = anime_list.getSortAdapter(activity).getSortFieldCode();
            dialog.dismiss();
            anime_list.getRefreshLayout(activity).setRefreshing(true);
            anime_list.reloadList(activity);
        }
    }

    /**
     * Applies each row tap at once; which is the row index in sort_order_by_array.
     */
    public static class SortFieldChoiceListener implements DialogInterface.OnClickListener {

        public final anime_list activity;

        public SortFieldChoiceListener(anime_list activity){
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            anime_list.getSortAdapter(activity).setSortField(which);
        }
    }

    /**
     * Negative button of the sort order dialog: restores the order saved in page without
     * reloading.
     */
    public static class SortOrderCancelListener implements DialogInterface.OnClickListener {

        public final anime_list activity;

        public SortOrderCancelListener(anime_list activity){
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            anime_list.getSortAdapter(activity).setSortOrder(anime_list.getSortAdapter(activity).page);
            dialog.dismiss();
        }
    }

    /**
     * Positive button: makes the chosen order the new saved value in page, then reloads.
     */
    public static class SortOrderAcceptListener implements DialogInterface.OnClickListener {

        public final anime_list activity;

        public SortOrderAcceptListener(anime_list activity){
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            anime_list.getSortAdapter(activity).page = anime_list.getSortAdapter(activity).getSortOrderCode();
            dialog.dismiss();
            anime_list.getRefreshLayout(activity).setRefreshing(true);
            anime_list.reloadList(activity);
        }
    }

    /**
     * Applies each row tap at once; which is the row index in sort_order_array.
     */
    public static class SortOrderChoiceListener implements DialogInterface.OnClickListener {

        public final anime_list activity;

        public SortOrderChoiceListener(anime_list activity){
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            anime_list.getSortAdapter(activity).setSortOrder(which);
        }
    }
}
