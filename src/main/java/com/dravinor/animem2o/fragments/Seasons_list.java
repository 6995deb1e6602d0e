/*
 * Shows a two-column grid of episodes fetched with Retrofit, in one of three modes picked by the
 * "type" argument: "normal" loads one seasons list once, "load" pages through all episodes with
 * sort arguments, and "last_watched" pages through the user's watched episodes using the stored
 * user id and token. onResume starts fetching only while loaded is false. When the screen is on,
 * onPause resets the paging state, adapter and scroll listeners, so the next onResume starts again
 * from page 1. Both paged modes share params, page and the scroll counters, and append each
 * non-empty page to one AdapterEpisode. A failed request starts an error or main screen and
 * finishes the host activity.
 */
package com.dravinor.animem2o.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.NavigationActivity;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.activity.Connectivity_Error;
import com.dravinor.animem2o.activity.Data_Error;
import com.dravinor.animem2o.activity.Login;
import com.dravinor.animem2o.activity.MainActivity;
import com.dravinor.animem2o.activity.latest_episodes;
import com.dravinor.animem2o.activity.latest_episodes_watched;
import com.dravinor.animem2o.adapter.AdapterEpisode;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.helpers.CustomGridLayoutManager;
import com.dravinor.animem2o.model.ModelEpisode;

import com.bumptech.glide.Glide;

import app.common.session.helper.SessionHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Seasons_list extends Fragment {

    /**
     * Created by the first non-empty page and appended to by later pages; onPause sets it to null
     * so the next load builds a fresh one.
     */
    public AdapterEpisode adapter;
    public RecyclerView recyclerView;
    public String sortBy;
    public CustomGridLayoutManager layoutManager;
    public RelativeLayout progressBar;
    /**
     * Snapshot of the layout manager taken on each scroll callback; only the paging check in the
     * scroll listeners reads these.
     */
    public int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Paging latch: true means the next downward scroll may arm a request once the item count has
     * grown past previousTotal. False means a request is armed and waits for the scroll threshold.
     */
    public boolean canLoadMore = true;
    /**
     * Set after onResume has started a fetch for a known type and cleared by onPause, so resuming
     * without a pause never fetches twice.
     */
    public boolean loaded = false;
    /**
     * Item count at the moment the latch was last armed; a new request can only be armed after a
     * page has raised the count above it.
     */
    public int previousTotal = 0;
    public String method;
    public String type;
    public String sortOrder;
    /**
     * Query map for the paged modes, keyed "args[0]" to "args[3]". Slot 0 holds the page number
     * and is rewritten on every page, and slot 1 holds the page size of 20.
     */
    public Map<String, String> params;
    public int page = 1;
    /**
     * How many items may remain beyond the visible ones before the next page is requested.
     */
    public int visibleThreshold = 2;

    public Seasons_list() {
        // Empty constructor required for fragment subclasses
    }

    /**
     * Only "method" and "type" are put in the arguments, so sortOrder and sortBy stay null unless
     * the bundle is given "order" and "orderby" some other way.
     */
    public static Seasons_list newInstance(String method, String type) {
        Seasons_list fragment = new Seasons_list();
        Bundle args = new Bundle();
        args.putString("method", method);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only when the fragment has a context; otherwise method and type stay
        // null, and onResume then returns without fetching.
        if (getContext() != null) {
            Bundle args = getArguments();
            if (args != null) {
                method = args.getString("method");
                type = args.getString("type");
                if (args.containsKey("order")) sortOrder = args.getString("order", null);
                if (args.containsKey("orderby")) sortBy = args.getString("orderby", null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses the container's context, so this fragment must be inflated into a parent view; the
        // grid has 2 spans.
        layoutManager = new CustomGridLayoutManager(container.getContext(), 2);
        View view = inflater.inflate(R.layout.fragment_seasons_list_loading, container, false);
        recyclerView = view.findViewById(R.id.grid_items_seasons);
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void onDetach() {
        // The load callbacks test recyclerView for null, so clearing these references here makes
        // pages that arrive after detach be ignored.
        super.onDetach();
        recyclerView = null;
        progressBar = null;
        if (layoutManager != null) {
            layoutManager.removeAllViews();
            layoutManager = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            // An unknown type, like a null one, returns before loaded is set, so every later
            // onResume checks the type again.
            if (type == null) return;
            if (type.equals("normal")) {
                // Normal mode makes one request with no paging and attaches no scroll listener.
                progressBar.setVisibility(View.VISIBLE);
                ApiClient.getService().getSeasons("video", method).enqueue(new Callback<ModelEpisode>() {
                    @Override
                    public void onResponse(Call<ModelEpisode> call, Response<ModelEpisode> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            showEpisodes(response.body().getResponse());
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            return;
                        }
                        // An unsuccessful response or an empty body leads here; the error screen
                        // gets MainActivity's class name under "activity", and the host activity
                        // is finished.
                        if (Seasons_list.this.getActivity() != null &&
                                !Seasons_list.this.getActivity().isDestroyed() && !Seasons_list.this.isDetached()) {
                            Intent intent = new Intent(Seasons_list.this.getActivity().getApplicationContext(), Data_Error.class);
                            intent.putExtra("activity", MainActivity.class.getName());
                            // When SessionHelper reports a session for this fragment, putSession
                            // is applied to the intent before it is started.
                            if (SessionHelper.getSession(Seasons_list.this) != null){ SessionHelper.putSession(Seasons_list.this, intent);}
                            Seasons_list.this.getActivity().startActivity(intent);
                            Seasons_list.this.getActivity().finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<ModelEpisode> call, Throwable t) {
                        if (Seasons_list.this.getActivity() != null) {
                            // A network IOException always goes to the connectivity screen; other
                            // errors go to the data error screen only if the call was not canceled
                            // and the fragment and activity are still alive.
                            if (t instanceof IOException) {
                                Intent intent = new Intent(Seasons_list.this.getActivity(), Connectivity_Error.class);
                                intent.putExtra("activity", MainActivity.class.getName());
                                if (SessionHelper.getSession(Seasons_list.this) != null){ SessionHelper.putSession(Seasons_list.this, intent);}
                                Seasons_list.this.getActivity().startActivity(intent);
                                Seasons_list.this.getActivity().finish();
                            } else if (!call.isCanceled() && !Seasons_list.this.getActivity().isDestroyed() && !Seasons_list.this.isDetached()) {
                                Intent intent = new Intent(Seasons_list.this.getActivity(), Data_Error.class);
                                intent.putExtra("activity", MainActivity.class.getName());
                                if (SessionHelper.getSession(Seasons_list.this) != null){ SessionHelper.putSession(Seasons_list.this, intent);}
                                Seasons_list.this.getActivity().startActivity(intent);
                                Seasons_list.this.getActivity().finish();
                            }
                        }
                    }
                });
            } else if (type.equals("load")) {
                // Sets up page 1 with 20 items, followed by the sort order and sort field, which
                // may be null.
                params = new HashMap<>();
                params.put("args[0]", String.valueOf(page));
                params.put("args[1]", String.valueOf(20));
                params.put("args[2]", sortOrder);
                params.put("args[3]", sortBy);
                loadEpisodes();
                // Requests the next page once the list is scrolled near its end
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                        // Only downward scrolls count. Example with 20 items, 6 visible: the first
                        // scroll arms the latch and sets previousTotal to 20. Once
                        // firstVisibleItem reaches 12, 20 - 6 <= 12 + 2 holds, so page 2 is
                        // requested and the latch is released. Until that page raises the count
                        // above 20, the latch cannot be armed again, so no duplicate request is
                        // sent. An empty page never raises the count, so paging stops there.
                        if (dy > 0) {
                            if (canLoadMore && totalItemCount > previousTotal) {
                                canLoadMore = false;
                                previousTotal = totalItemCount;
                            }
                            if (!canLoadMore && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
                                page++;
                                // Only the page slot changes; the other arguments stay as they
                                // were built in onResume.
                                params.remove("args[0]");
                                params.put("args[0]", String.valueOf(page));
                                loadEpisodes();
                                canLoadMore = true;
                            }
                        }
                    }
                });
            } else {
                // Besides "normal" and "load", only "last_watched" fetches, and only with a
                // context to read preferences from.
                if (!type.equals("last_watched") || getContext() == null) return;
                params = new HashMap<>();
                params.put("args[0]", String.valueOf(page));
                params.put("args[1]", String.valueOf(20));
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                // The stored user id and token go into slots 2 and 3, defaulting to -1 and an
                // empty string when the login keys are missing.
                params.put("args[2]", String.valueOf(prefs.getInt(Login.useridLoginKey, -1)));
                params.put("args[3]", prefs.getString(Login.tokenLoginKey, ""));
                loadLastWatched();
                // Requests the next page once the list is scrolled near its end
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                        // The same paging latch as in "load" mode, driving loadLastWatched
                        // instead.
                        if (dy > 0) {
                            if (canLoadMore && totalItemCount > previousTotal) {
                                canLoadMore = false;
                                previousTotal = totalItemCount;
                            }
                            if (!canLoadMore && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
                                page++;
                                params.remove("args[0]");
                                params.put("args[0]", String.valueOf(page));
                                loadLastWatched();
                                canLoadMore = true;
                            }
                        }
                    }
                });
            }
            loaded = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The reset runs only when the screen is on, so a pause caused by the screen turning off
        // keeps the loaded list and its scroll position.
        if (!isDetached() && getContext() != null && NavigationActivity.isScreenOn(getContext()) && loaded) {
            if (params != null) {
                // The map is cleared and dropped; onResume builds a new one before any further
                // request uses it.
                params.clear();
                params = null;
            }
            if (adapter != null) {
                if (recyclerView != null) {
                    recyclerView.setAdapter(null);
                }
                adapter = null;
            }
            // Forces onResume to rebuild params and fetch again, from the first page with one
            // scroll listener.
            if (recyclerView != null) recyclerView.clearOnScrollListeners();
            page = 1;
            previousTotal = 0;
            canLoadMore = true;
            loaded = false;
        }
    }

    public final void showEpisodes(List<ModelEpisode.Response> episodes_list) {
        // A null list leaves the grid untouched. Each call replaces the adapter instead of
        // appending to it.
        if (episodes_list == null) return;
        // The Glide request manager is bound to this fragment, which must be attached when the
        // adapter is created.
        if (isAdded()) {
            adapter = new AdapterEpisode(episodes_list, Glide.with(this));
            recyclerView.setAdapter(adapter);
        }
    }

    public final void loadEpisodes() {
        // Shows the spinner for the whole request; it is hidden only on a successful response.
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getService().getPageAllEpisodes("video", method, params).enqueue(new Callback<ModelEpisode>() {
            @Override
            public void onResponse(Call<ModelEpisode> call, Response<ModelEpisode> response) {
                // onDetach drops the views; a page that arrives after that is dropped too.
                if (recyclerView == null) return;
                // A successful page with no items changes nothing but hides the spinner, and the
                // scroll latch then cannot re-arm, so no further pages are requested.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getResponse().size() > 0) {
                        if (adapter == null) {
                            adapter = new AdapterEpisode(response.body().getResponse(), Glide.with(Seasons_list.this));
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.addEpisodes(response.body().getResponse());
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    // The call has already completed; cancelling it marks it as canceled, which
                    // the onFailure branch also checks.
                    call.cancel();
                    return;
                }
                // Errors in this mode send latest_episodes's class name under "activity" to the
                // error screen.
                if (Seasons_list.this.getActivity() != null && !Seasons_list.this.getActivity().isDestroyed() && !Seasons_list.this.isDetached()) {
                    Intent intent = new Intent(Seasons_list.this.getActivity().getApplicationContext(), Data_Error.class);
                    intent.putExtra("activity", latest_episodes.class.getName());
                    if (SessionHelper.getSession(Seasons_list.this) != null){ SessionHelper.putSession(Seasons_list.this, intent);}
                    Seasons_list.this.getActivity().startActivity(intent);
                    Seasons_list.this.getActivity().finish();
                }
            }

            @Override
            public void onFailure(Call<ModelEpisode> call, Throwable t) {
                // Same split as normal mode: IOException goes to the connectivity screen, anything
                // else to the data error screen unless the call was canceled or the fragment or
                // activity is gone.
                if (Seasons_list.this.getActivity() != null) {
                    if (t instanceof IOException) {
                        Intent intent = new Intent(Seasons_list.this.getActivity(), Connectivity_Error.class);
                        intent.putExtra("activity", latest_episodes.class.getName());
                        if (SessionHelper.getSession(Seasons_list.this) != null){ SessionHelper.putSession(Seasons_list.this, intent);}
                        Seasons_list.this.getActivity().startActivity(intent);
                        Seasons_list.this.getActivity().finish();
                    } else if (!call.isCanceled() && !Seasons_list.this.getActivity().isDestroyed() && !Seasons_list.this.isDetached()) {
                        Intent intent = new Intent(Seasons_list.this.getActivity(), Data_Error.class);
                        intent.putExtra("activity", latest_episodes.class.getName());
                        if (SessionHelper.getSession(Seasons_list.this) != null){ SessionHelper.putSession(Seasons_list.this, intent);}
                        Seasons_list.this.getActivity().startActivity(intent);
                        Seasons_list.this.getActivity().finish();
                    }
                }
            }
        });
    }

    public final void loadLastWatched() {
        progressBar.setVisibility(View.VISIBLE);
        // Uses ApiClient.getSystemService rather than getService, with params that carry the user
        // id and token.
        ApiClient.getSystemService().getPageAllEpisodesLastWatched("video", method, params).enqueue(new Callback<ModelEpisode>() {
            @Override
            public void onResponse(Call<ModelEpisode> call, Response<ModelEpisode> response) {
                // onDetach drops the views; a page that arrives after that is dropped too.
                if (recyclerView == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    // A non-empty error string in the body counts as a failure even when the HTTP
                    // call succeeded. It shows the message as a long toast, starts MainActivity
                    // and finishes the host activity, and none of the page's items are added.
                    if (!response.body().getError().isEmpty()) {
                        call.cancel();
                        progressBar.setVisibility(View.GONE);
                        if (Seasons_list.this.getActivity() != null && !Seasons_list.this.getActivity().isDestroyed()) {
                            Toast.makeText(Seasons_list.this.getActivity().getApplicationContext(), response.body().getError(), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(Seasons_list.this.getActivity().getApplicationContext(), MainActivity.class);
                            Seasons_list.this.getActivity().startActivity(intent);
                            Seasons_list.this.getActivity().finish();
                        }
                        return;
                    }

                    // Non-empty pages follow the same pattern as loadEpisodes: the first one
                    // creates the adapter, later ones are appended.
                    if (response.body().getResponse().size() > 0) {
                        if (adapter == null) {
                            adapter = new AdapterEpisode(response.body().getResponse(), Glide.with(Seasons_list.this));
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.addEpisodes(response.body().getResponse());
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    call.cancel();
                    return;
                }

                // An unsuccessful HTTP response or an empty body sends latest_episodes_watched's
                // class name to the data error screen.
                if (Seasons_list.this.getActivity() != null && !Seasons_list.this.getActivity().isDestroyed() && !Seasons_list.this.isDetached()) {
                    Intent intent = new Intent(Seasons_list.this.getActivity().getApplicationContext(), Data_Error.class);
                    intent.putExtra("activity", latest_episodes_watched.class.getName());
                    if (SessionHelper.getSession(Seasons_list.this) != null){ SessionHelper.putSession(Seasons_list.this, intent);}
                    Seasons_list.this.getActivity().startActivity(intent);
                    Seasons_list.this.getActivity().finish();
                }
            }

            @Override
            public void onFailure(Call<ModelEpisode> call, Throwable t) {
                // IOException goes to the connectivity screen without checking whether the
                // activity is destroyed; other failures also require a live activity and fragment
                // and a call that was not canceled.
                if (Seasons_list.this.getActivity() != null) {
                    if (t instanceof IOException) {
                        Intent intent = new Intent(Seasons_list.this.getActivity(), Connectivity_Error.class);
                        intent.putExtra("activity", latest_episodes_watched.class.getName());
                        if (SessionHelper.getSession(Seasons_list.this) != null){ SessionHelper.putSession(Seasons_list.this, intent);}
                        Seasons_list.this.getActivity().startActivity(intent);
                        Seasons_list.this.getActivity().finish();
                    } else if (!call.isCanceled() && !Seasons_list.this.getActivity().isDestroyed() && !Seasons_list.this.isDetached()) {
                        Intent intent = new Intent(Seasons_list.this.getActivity(), Data_Error.class);
                        intent.putExtra("activity", latest_episodes_watched.class.getName());
                        if (SessionHelper.getSession(Seasons_list.this) != null){ SessionHelper.putSession(Seasons_list.this, intent);}
                        Seasons_list.this.getActivity().startActivity(intent);
                        Seasons_list.this.getActivity().finish();
                    }
                }
            }
        });
    }

}
