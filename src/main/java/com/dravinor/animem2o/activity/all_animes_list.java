/*
 * Lists anime and movies with a search box, a tag filter and choices of sort field and sort order.
 * One Sort_adapter instance holds all current criteria, and each accepted change calls
 * loadAnimesFragment, which builds a fresh Animes_list fragment from those criteria and replaces
 * the shown one. Typing is debounced through a main-looper Handler so a reload runs one second
 * after the last keystroke. Each dialog snapshots the prior choice so Cancel can restore it, and a
 * lost connection reported by the app-wide listener forwards to Connectivity_Error and closes the
 * screen.
 */
package com.dravinor.animem2o.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dravinor.animem2o.MyApplication;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.adapter.Sort_adapter;
import com.dravinor.animem2o.fragments.Animes_list;
import com.dravinor.animem2o.helpers.ConnectivityReceiver;
import com.dravinor.animem2o.helpers.FontCache;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import common.ui.dialog.util.DialogBuilderFactory;
import generated.outline.support.extras.IntentExtras;

public class all_animes_list extends AppCompatActivity implements
        ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Kept as a field so onDestroy can drop it; reassigned each time a dialog opens.
     */
    MaterialAlertDialogBuilder dialogBuilder;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Sort_adapter sortAdapter;
    /**
     * Runs the delayed search reload; its callbacks are cleared on pause and destroy.
     */
    private Handler handler;

    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime_list);

        // register connection status listener
        MyApplication.instance.setConnectivityListener(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.search_list);
        Typeface myTypeface = FontCache.get("fonts/cairo_1.ttf", this);

        // setting toolbar typeface
        for (int pos = 0; pos < toolbar.getChildCount(); pos++) {
            // After setSupportActionBar and setTitle, the title is shown by a TextView child of
            // the toolbar, which is what this loop restyles.
            View view = toolbar.getChildAt(pos);
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(myTypeface);
            }
        }

        // Non-null here because setSupportActionBar was just called with the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        swipeRefreshLayout = findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary
        );
        sortAdapter = new Sort_adapter(getApplicationContext());

        final Intent animes_intent = getIntent();
        // Handle Extras
        if (animes_intent.getExtras() != null && animes_intent.hasExtra("search_text")) {
            // The initial query comes from the launching intent; onCreateOptionsMenu later copies
            // it into the search field.
            sortAdapter.searchQuery = animes_intent.getStringExtra("search_text");
        }
        // Must exist before the menu is built, since the search listener posts to it.
        handler = new Handler(Looper.getMainLooper());

        // loadAnimesFragment clears this indicator right after committing, so it spans only the
        // fragment swap.
        swipeRefreshLayout.setRefreshing(true);
        loadAnimesFragment();

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadAnimesFragment();
                    }
                }
        );
    }

    // search menu setup
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.option_anime_list, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // Keeps the search field expanded from the start instead of showing just an icon.
        item.expandActionView();
        SearchView searchView = (SearchView) item.getActionView();

        // Get the AutoCompleteTextView from the SearchView
        AutoCompleteTextView searchTextView = searchView.findViewById(R.id.search_src_text);
        // The saved query is filled in before the listener is attached, so restoring it schedules
        // no extra reload.
        searchTextView.setText(sortAdapter.searchQuery);
        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

        // Set the text change listener on the SearchView
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit is left to SearchView's default handling; reloads are driven only by text
                // changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                sortAdapter.searchQuery = newText;
                // Debounce: each change clears any pending reload and schedules a new one, so
                // typing "nar" then "naru" 400 ms apart yields a single load 1000 ms after the
                // last keystroke.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        loadAnimesFragment();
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
        if (dialogBuilder != null) {
            dialogBuilder = null;
        }
        if (handler != null) {
            // Drops a pending debounced reload so it cannot run after the activity is destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.choose_tag) {
            // The flags give the dialog's initial checks, indexed like R.array.animes_tags_values;
            // the click handler uses the same index into allTags.
            final boolean[] checkedItems = sortAdapter.getSelectedFlags();
            // Snapshots the current tags into selectedIds so the negative button can restore them
            // with setSelectedTags.
            sortAdapter.setSelectedIds(sortAdapter.selectedTags);
            dialogBuilder = new MaterialAlertDialogBuilder(this, R.style.DialogTheme);
            dialogBuilder.setTitle(R.string.choose_tag);
            dialogBuilder.setMultiChoiceItems(R.array.animes_tags_values,
                    checkedItems,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which,
                                            boolean isChecked) {
                            // Checks edit selectedTags at once, and a tag is removed only if it is
                            // present; nothing reloads until Accept.
                            if (isChecked) {
                                sortAdapter.selectedTags.add(sortAdapter.allTags.get(which));
                            } else if (sortAdapter.selectedTags.contains(
                                    sortAdapter.allTags.get(which))) {
                                sortAdapter.selectedTags.remove(sortAdapter.allTags.get(which));
                            }
                        }
                    });
            dialogBuilder.setPositiveButton(R.string.accept_dialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Accept makes the edited tags the new snapshot and reloads the list with
                    // them.
                    sortAdapter.setSelectedIds(sortAdapter.selectedTags);
                    dialog.dismiss();
                    swipeRefreshLayout.setRefreshing(true);
                    loadAnimesFragment();
                }
            });
            dialogBuilder.setNegativeButton(R.string.refuse_dialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    sortAdapter.setSelectedTags(sortAdapter.selectedIds);
                    dialog.dismiss();
                }
            });
            // Not cancelable, so the dialog closes only through Accept, which commits the edit, or
            // Cancel, which restores the snapshot.
            dialogBuilder.setCancelable(false);
            dialogBuilder.show();
        } else if (id == R.id.choose_order) {
            // The offset field is reused to hold the sort field code before the dialog opens;
            // Cancel restores from it.
            sortAdapter.offset = sortAdapter.getSortFieldCode();
            dialogBuilder = DialogBuilderFactory.create(this, R.style.DialogTheme, R.string.choose_order);
            dialogBuilder.setSingleChoiceItems(R.array.sort_order_by_array, sortAdapter.getSortFieldCode(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The choice is applied to the adapter immediately; only Accept reloads the
                    // list.
                    sortAdapter.setSortField(which);
                }
            });
            dialogBuilder.setPositiveButton(R.string.accept_dialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    sortAdapter.offset = sortAdapter.getSortFieldCode();
                    dialog.dismiss();
                    swipeRefreshLayout.setRefreshing(true);
                    loadAnimesFragment();
                }
            });
            dialogBuilder.setNegativeButton(R.string.refuse_dialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    sortAdapter.setSortField(sortAdapter.offset);
                    dialog.dismiss();
                }
            });
            dialogBuilder.setCancelable(false);
            dialogBuilder.show();
        } else if (id == R.id.choose_type_order) {
            // The page field is reused the same way to hold the sort order code, restored by
            // Cancel.
            sortAdapter.page = sortAdapter.getSortOrderCode();
            dialogBuilder = DialogBuilderFactory.create(this, R.style.DialogTheme, R.string.choose_type_order);
            dialogBuilder.setSingleChoiceItems(R.array.sort_order_array, sortAdapter.getSortOrderCode(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sortAdapter.setSortOrder(which);
                }
            });
            dialogBuilder.setPositiveButton(R.string.accept_dialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    sortAdapter.page = sortAdapter.getSortOrderCode();
                    dialog.dismiss();
                    swipeRefreshLayout.setRefreshing(true);
                    loadAnimesFragment();
                }
            });
            dialogBuilder.setNegativeButton(R.string.refuse_dialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    sortAdapter.setSortOrder(sortAdapter.page);
                    dialog.dismiss();
                }
            });
            dialogBuilder.setCancelable(false);
            dialogBuilder.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A search reload still pending when the screen pauses is discarded and is not rescheduled
        // on resume.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a disconnect acts; regaining the connection is ignored here.
        if (!isConnected) {
            Context context = getApplicationContext();
            Intent intent = new Intent(context, Connectivity_Error.class);
            // The class name is stored under "activity" directly, alongside any extras copied from
            // the launching intent.
            intent.putExtra("activity", all_animes_list.class.getName());
            if(getIntent().getExtras() != null) {
                IntentExtras.copyExtras(this, intent);
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Each call builds a new fragment from the adapter's current tags, sort order, sort field and
     * query; commitAllowingStateLoss lets it run from delayed or dialog callbacks without the
     * IllegalStateException a plain commit throws after state is saved.
     */
    private void loadAnimesFragment()
    {
        // Create a new Fragment to be placed in the activity layout
        Animes_list animesList = Animes_list.newInstanceWithTags(
                "getPageAllAnimesAndMovies", "load", "all", sortAdapter.selectedTags,
                sortAdapter.sortOrder, sortAdapter.sortField, sortAdapter.searchQuery);
        // Add the fragment to the 'fragment_layout_list' container
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes the previously shown list fragment, so only the newest criteria stay on
        // screen.
        transaction.replace(R.id.fragment_layout_list, animesList);
        // Commit the transaction
        transaction.commitAllowingStateLoss();

        // Ends the refresh indicator, whether it was set by a caller or by the user's swipe.
        if(swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

}
