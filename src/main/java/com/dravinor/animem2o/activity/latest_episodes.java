/*
 * Shows a sortable list of the latest episodes in a drawer activity with pull-to-refresh. A
 * Sort_adapter holds the sort field and order. loadFragment passes them as Bundle arguments to a
 * new Seasons_list fragment and replaces the current one. The two sort dialogs apply the user's
 * taps to the adapter right away, reload the list on accept, and restore the saved code on refuse.
 * There is no search here, so there is no debounce handler.
 */
package com.dravinor.animem2o.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravinor.animem2o.NavigationActivity;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.adapter.Sort_adapter;
import com.dravinor.animem2o.fragments.Seasons_list;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;

import common.ui.dialog.util.DialogBuilderFactory;

public class latest_episodes extends NavigationActivity {

    public Sort_adapter sortAdapter;

    /**
     * Time of the last back press that did not exit. It is static to this class and separate from
     * the same-named field in the other activities.
     */
    public static long back_pressed;
    public MaterialAlertDialogBuilder dialog;
    public SwipeRefreshLayout refreshLayout;

    @Override
    public void onBackPressed() {
    // Exits on a second press within 2000 ms. Presses at 5,000 and 6,900 exit, since 7,000 >
    // 6,900; presses at 5,000 and 7,100 only show the toast again.
    if (back_pressed + 2000 > System.currentTimeMillis())
    {
    getOnBackPressedDispatcher().onBackPressed();
    finish();
    } else {
        Toast.makeText(getBaseContext(), "اضغط رجوع مرة أخرى للعودة للصفحة الرئيسية",
                Toast.LENGTH_SHORT).show();
    // Records this press so the next one is checked against it.
    back_pressed = System.currentTimeMillis();
    }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_latest_episodes);
        Toolbar toolbar = findViewById(R.id.toolbar);
        String mTitle = this.getResources().getString(R.string.menu_episodes);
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
        // Built before loadFragment, which reads sortOrder and sortField from it.
        sortAdapter = new Sort_adapter(getApplicationContext(), false);
        // The spinner is shown here and cleared inside loadFragment once the commit is scheduled.
        refreshLayout.setRefreshing(true);
        loadFragment();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList(latest_episodes.this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { getMenuInflater().inflate(R.menu.option_latest_episodes, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) dialog = null;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.choose_order: {
                // Saves the current field code in offset so the refuse button can restore it.
                sortAdapter.offset = sortAdapter.getSortFieldCode();
                dialog = DialogBuilderFactory.create(this, R.style.DialogTheme, R.string.choose_order);
                // Uses the custom order-by list, while the favorites screen uses
                // sort_order_by_array. The code passed as checked must be a valid index into this
                // array.
                dialog.setSingleChoiceItems(R.array.sort_custom_order_by_array, sortAdapter.getSortFieldCode(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getSortAdapter(latest_episodes.this).setSortField(which);
                    }
                });
                dialog.setPositiveButton(R.string.accept_dialog , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Accept makes the chosen code the saved one and reloads with it.
                        getSortAdapter(latest_episodes.this).offset = getSortAdapter(latest_episodes.this).getSortFieldCode();
                        dialog.dismiss();
                        getRefreshLayout(latest_episodes.this).setRefreshing(true);
                        refreshList(latest_episodes.this);
                    }
                });
                dialog.setNegativeButton(R.string.refuse_dialog , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Refuse restores the saved code, undoing the taps made while the dialog
                        // was open; no reload is needed.
                        getSortAdapter(latest_episodes.this).setSortField(getSortAdapter(latest_episodes.this).offset);
                        dialog.dismiss();
                    }
                });
                // Only the buttons can close the dialog, so the adapter is never left holding an
                // unconfirmed choice.
                dialog.setCancelable(false);
                dialog.show();
            }
            break;
            case R.id.choose_type_order:
                // The sort direction dialog follows the same pattern, using page as the saved
                // slot.
                sortAdapter.page = sortAdapter.getSortOrderCode();
                dialog = DialogBuilderFactory.create(this, R.style.DialogTheme, R.string.choose_type_order);
                dialog.setSingleChoiceItems(R.array.sort_order_array, sortAdapter.getSortOrderCode(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getSortAdapter(latest_episodes.this).setSortOrder(which);
                    }
                });
                dialog.setPositiveButton(R.string.accept_dialog , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getSortAdapter(latest_episodes.this).page = getSortAdapter(latest_episodes.this).getSortOrderCode();
                        dialog.dismiss();
                        getRefreshLayout(latest_episodes.this).setRefreshing(true);
                        refreshList(latest_episodes.this);
                    }
                });
                dialog.setNegativeButton(R.string.refuse_dialog , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getSortAdapter(latest_episodes.this).setSortOrder(getSortAdapter(latest_episodes.this).page);
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
                break;
        }
        // The superclass result is returned even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        super.onPause();
    }

    @SuppressLint("CommitTransaction")
    public final void loadFragment() {
        // Both values are read at call time, so a reload after a dialog is accepted picks up the
        // new choice.
        String sortOrder = sortAdapter.sortOrder;
        String sortField = sortAdapter.sortField;
        Fragment fragment = new Seasons_list();
        Bundle bundle = new Bundle();
        // The method, type and sort values are passed to the fragment as arguments under these
        // keys.
        bundle.putString("method", "getPageAllEpisodes");
        bundle.putString("type", "load");
        bundle.putString("order", sortOrder);
        bundle.putString("orderby", sortField);
        fragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_layout_list, fragment);
        // The commit is scheduled rather than run at once, and the spinner is cleared right after
        // it, not when the data arrives.
        transaction.commit();
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
    }

    /**
     * Static entry point used by the refresh listener and the dialog buttons to rebuild the list.
     */
    public static void refreshList(latest_episodes instance) {
        instance.loadFragment();
    }

    public static SwipeRefreshLayout getRefreshLayout(latest_episodes instance) {
        return instance.refreshLayout;
    }

    public static Sort_adapter getSortAdapter(latest_episodes instance) {
        return instance.sortAdapter;
    }

}
