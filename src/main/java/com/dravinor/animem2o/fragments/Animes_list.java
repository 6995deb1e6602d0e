/*
 * Shows a two-column grid of anime entries loaded from a remote API through Retrofit, set up by
 * the Bundle that newInstance or newInstanceWithTags builds. onCreate reads those arguments and
 * the saved login state, and onResume, when nothing is loaded yet, fills the params map and picks
 * a loader from type and typeAnime. In "load" mode it also attaches a scroll listener that bumps
 * page and calls the same loader again. Each loader creates AdapterAnime from the first non-empty
 * page, passes later pages to appendItems, and on failure opens an error activity and finishes the
 * host. onPause drops the adapter, params and paging counters, which makes the next onResume start
 * again from page 1.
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

import com.dravinor.animem2o.MyApplication;
import com.dravinor.animem2o.NavigationActivity;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.activity.Connectivity_Error;
import com.dravinor.animem2o.activity.Data_Error;
import com.dravinor.animem2o.activity.Login;
import com.dravinor.animem2o.activity.MainActivity;
import com.dravinor.animem2o.activity.all_animes_list;
import com.dravinor.animem2o.activity.anime_list;
import com.dravinor.animem2o.activity.done_anime_list;
import com.dravinor.animem2o.activity.favorites_anime_list;
import com.dravinor.animem2o.activity.movie_list;
import com.dravinor.animem2o.activity.rating_anime_list;
import com.dravinor.animem2o.adapter.AdapterAnime;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.helpers.CustomGridLayoutManager;
import com.dravinor.animem2o.model.ModelAnime;

import com.bumptech.glide.Glide;

import app.common.session.helper.SessionHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Animes_list extends Fragment {
    /**
     * Name of the remote method, passed as the second argument of every API call this fragment
     * makes.
     */
    public String method;
    /**
     * "normal" makes one request with only the credentials, and "load" makes paged requests. Any
     * other value makes onResume issue nothing while still setting loaded.
     */
    public String type;
    /**
     * In "load" mode this selects the loader: "animes", "films", "all", "favorites", "dones" or
     * "ratings". The matching uses case-sensitive equals, so the default "All" matches none of
     * them and only the ad check in the last branch runs.
     */
    public String typeAnime = "All";
    /**
     * Only searchQuery gets the "" initializer, so order and orderBy stay null unless the
     * arguments supply them. They are sent as args[2], args[3] and args[4].
     */
    public String order, orderBy, searchQuery = "";
    /**
     * One-based page number, sent as args[0]. The scroll listeners increment it and onPause resets
     * it to 1.
     */
    public int page = 1;
    /**
     * Items requested per page, sent as args[1]. Nothing in this class changes it.
     */
    public int pageSize = 20;
    /**
     * Paging gate used by the scroll listeners. It is cleared when the list has grown past
     * previousTotal and set again right after a new page request is made.
     */
    public boolean canLoadMore = true;

    /**
     * Makes onResume issue its requests only once per load cycle. It is set at the end of onResume
     * and cleared only by the teardown in onPause.
     */
    public boolean loaded = false;
    public AdapterAnime adapter;
    public RecyclerView recyclerView;
    public CustomGridLayoutManager layoutManager;
    public boolean loggedIn;
    /**
     * String form of the stored int user id. It is "-1" when the user is logged out, or when the
     * id key is missing, and null when the fragment has no arguments.
     */
    public String userId;
    /**
     * Stored login token. It is "" when the user is logged out and null when the fragment has no
     * arguments.
     */
    public String userToken;
    /**
     * The scroll listeners recompute visibleItemCount, totalItemCount and firstVisibleItem on
     * every scroll event and keep the values here only between reads.
     */
    public int visibleItemCount;
    public int totalItemCount;
    public int firstVisibleItem;
    /**
     * Item count at the moment the last page request was armed. The list must grow past this
     * before another request can be made.
     */
    public int previousTotal = 0;
    /**
     * How many items from the end of the list the first visible row may be before the next page is
     * requested.
     */
    public int visibleThreshold = 2;
    /**
     * Request arguments shared by the first load and by every page load. The scroll listeners
     * change args[0] in place, so each loader reads the current page number from here.
     */
    public Map<String, String> params;
    /**
     * Only loadAnimes, loadMovies and loadAll send this list. The empty default holds when the
     * arguments carry no "tags" key.
     */
    public ArrayList<Integer> tags = new ArrayList<>();
    public RelativeLayout progressBar;
    /**
     * Set in onCreate only when arguments and an activity are present. The ad timestamp and the
     * login state are read from it.
     */
    public SharedPreferences prefs;

    /**
     * The framework recreates fragments through a public no-argument constructor, so all
     * configuration travels in the arguments Bundle instead of constructor parameters.
     */
    public Animes_list() {
        // Required empty public constructor
    }

    /**
     * Reads the configuration and credentials once per fragment instance. Without arguments or an
     * activity, type stays null, so onResume never issues a request and prefs is never read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getActivity() != null) {
            method = getArguments().getString("method");
            type = getArguments().getString("type");
            // Each containsKey check keeps the field's default when the key is absent. For
            // example, a fragment built by newInstance has no "tags" key and keeps the empty tag
            // list.
            if(getArguments().containsKey("type_anime")) {
                typeAnime = getArguments().getString("type_anime");
            }
            if(getArguments().containsKey("tags")) {
                tags = getArguments().getIntegerArrayList("tags");
            }
            if(getArguments().containsKey("order")) {
                // Bundle.getString with a default returns that default both for a missing key and
                // for a stored null, so a null passed to newInstance arrives here as null.
                order = getArguments().getString("order", null);
            }
            if(getArguments().containsKey("orderby")) {
                orderBy = getArguments().getString("orderby", null);
            }
            if(getArguments().containsKey("search")) {
                // newInstance always stores "search", so a null search passed to it replaces the
                // "" default with null here.
                searchQuery = getArguments().getString("search", null);
            }

            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Login state is read from the default shared preferences under the keys Login
            // defines. The id and token are only read when this flag is true.
            loggedIn = prefs.getBoolean(Login.loginStateKey, false);
            if(loggedIn) {
                // The id is stored as an int and sent as a string. A missing key gives -1, the
                // same value used for logged-out users.
                userId = String.valueOf(prefs.getInt(Login.useridLoginKey, -1));
                userToken = prefs.getString(Login.tokenLoginKey, "");
            } else {
                userId = "-1";
                userToken = "";
            }
        } else {
            loggedIn = false;
            userId = null;
            userToken = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Grid of two columns. The container's context is used, so this expects a non-null
        // container.
        layoutManager = new CustomGridLayoutManager(container.getContext(), 2);
        // The inflated layout must contain both grid_items_animes and progressBar, because the
        // loaders use progressBar without a null check.
        View rootView = inflater.inflate(R.layout.fragment_animes_list_loading, container, false);
        recyclerView = rootView.findViewById(R.id.grid_items_animes);
        progressBar = rootView.findViewById(R.id.progressBar);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The grid's size does not depend on its contents, so appended pages do not force the
        // RecyclerView itself to be measured again.
        recyclerView.setHasFixedSize(true);
        // The same layoutManager instance is queried by the scroll listeners for child count, item
        // count and first visible position.
        recyclerView.setLayoutManager(layoutManager);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDetach() {
        // Releases the references to the view and the layout manager so that a detached fragment
        // does not keep them alive.
        super.onDetach();
        progressBar = null;
        // The tags list may be the one from the arguments, which the activity keeps for its next
        // reload, so it is only let go here, not cleared.
        if(tags != null) {
            tags = null;
        }
        recyclerView = null;
        if(layoutManager != null) {
            // Detaches the child views from the manager before the reference to it is dropped.
            layoutManager.removeAllViews();
            layoutManager = null;
        }
    }

    /**
     * Tears down the list only when NavigationActivity.isScreenOn reports the screen on. For
     * example, locking the phone pauses the fragment with the screen off, the loaded list and
     * loaded=true survive, and onResume after unlocking makes no new request.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!isDetached() && getContext() != null && NavigationActivity.isScreenOn(getContext())){
            if(loaded) {
                if(params != null) {
                    // Clearing and dropping the map lets onResume build a fresh one with page 1 in
                    // args[0].
                    params.clear();
                    params = null;
                }
                if(adapter != null) {
                    if(recyclerView != null) {
                        // Removing the scroll listeners keeps a reload from stacking a second
                        // listener. Two listeners would each increment page on one scroll and skip
                        // pages.
                        recyclerView.setAdapter(null);
                        recyclerView.clearOnScrollListeners();
                    }
                    adapter = null;
                }
                // With loaded false, onResume issues a new request from the first page and adds
                // its scroll listener again.
                page = 1;
                // The counters return to their start values so that the first scroll after the
                // reload arms paging from an empty list, as on the first load.
                previousTotal = 0;
                canLoadMore = true;
                loaded = false;
            }
        }
    }

    /**
     * Runs the first request only when nothing is loaded, type was set in onCreate and the host
     * activity exists. It then sets loaded, so later resumes do nothing until onPause resets it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!loaded && type != null && getActivity() != null) {
            if(type.equals("normal")) {
                // "normal" mode sends only the credentials, as args[0] and args[1]. The response
                // replaces the whole adapter through updateAdapter, and no paging listener is
                // attached.
                params = new HashMap<>();
                params.put("args[0]", userId);
                params.put("args[1]", userToken);
                // The overlay is shown before the request is queued. Only the success path hides
                // it.
                progressBar.setVisibility(View.VISIBLE);
                ApiClient.getService().getLatestAnimes("information", method, params).enqueue(new Callback<ModelAnime>() {
                    @Override
                    public void onResponse(Call<ModelAnime> call, Response<ModelAnime> response) {
                        // A response that arrives after the host activity is gone, or one without
                        // a body, falls through to the error branch. That branch acts only if the
                        // activity still exists and is alive.
                        if (response.isSuccessful() && response.body() != null && getActivity() != null) {

                            updateAdapter(response.body().getResponse());
                            // Marks the call as cancelled once its result has been used.
                            // isCanceled then reports true for it.
                            call.cancel();

                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }

                        } else {
                            // The error screen receives the MainActivity class name in the
                            // "activity" extra, and the session is handed on only when
                            // SessionHelper has one. The host activity then finishes.
                            if(getActivity() != null && !getActivity().isDestroyed() && !isDetached()) {
                                Intent intent = new Intent(getActivity().getApplicationContext(), Data_Error.class);
                                intent.putExtra("activity", MainActivity.class.getName());
                                if (SessionHelper.getSession(Animes_list.this) != null) {
                                    SessionHelper.putSession(Animes_list.this, intent);
                                }
                                getActivity().startActivity(intent);
                                getActivity().finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ModelAnime> call, Throwable t) {
                        // The stack trace is printed before any activity check, so failures are
                        // logged even when the fragment is no longer attached.
                        t.printStackTrace();
                        if(getActivity() != null) {
                            // Retrofit reports network-level failures as IOException, and those
                            // open Connectivity_Error. Any other throwable opens Data_Error.
                            if (t instanceof IOException) {
                                Intent intent = new Intent(getActivity(), Connectivity_Error.class);
                                intent.putExtra("activity", MainActivity.class.getName());
                                if (SessionHelper.getSession(Animes_list.this) != null) {
                                    SessionHelper.putSession(Animes_list.this, intent);
                                }
                                getActivity().startActivity(intent);
                                getActivity().finish();
                            } else {
                                // Data_Error opens only for a call that was not cancelled, while
                                // the activity is alive and the fragment is attached.
                                if(!call.isCanceled() && !getActivity().isDestroyed() && !isDetached()) {
                                    Intent intent = new Intent(getActivity(), Data_Error.class);
                                    intent.putExtra("activity", MainActivity.class.getName());
                                    if (SessionHelper.getSession(Animes_list.this) != null) {
                                        SessionHelper.putSession(Animes_list.this, intent);
                                    }
                                    getActivity().startActivity(intent);
                                    getActivity().finish();
                                }
                            }
                        }
                    }

                });
            } else if (type.equals("load")) {
                // Argument layout in "load" mode: args[0] page, args[1] page size, args[2] order,
                // args[3] order-by, args[4] search, args[5] user id and args[6] token. With the
                // defaults the first request has args[0]="1" and args[1]="20".
                params = new HashMap<>();
                params.put("args[0]", String.valueOf(page));
                params.put("args[1]", String.valueOf(pageSize));
                params.put("args[2]", order);
                params.put("args[3]", orderBy);
                params.put("args[4]", searchQuery);
                params.put("args[5]", userId);
                params.put("args[6]", userToken);
                // Every branch first loads page 1 and then attaches a listener that requests the
                // following pages through the same loader.
                if(typeAnime.equals("animes")) {
                    loadAnimes();
                    // Worked trace. After page 1, totalItemCount is 20 and previousTotal is 0. The
                    // first downward scroll clears canLoadMore and sets previousTotal to 20. With
                    // 8 visible items and the first at position 10, 20-8=12 <= 10+2, so page 2 is
                    // requested and canLoadMore is set again.
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                            // Only downward scrolling (dy > 0) can trigger a load. Upward scrolls
                            // and layout passes with dy 0 are ignored.
                            if(dy > 0) {
                                // While the new page is in flight the count stays at
                                // previousTotal, so canLoadMore stays true and no duplicate
                                // request goes out. If a page comes back empty the count never
                                // grows, and paging stops there.
                                if (canLoadMore && totalItemCount > previousTotal) {
                                    canLoadMore = false;
                                    previousTotal = totalItemCount;
                                }
                                if (!canLoadMore) {
                                    // Remaining items (total minus visible) at or below the first
                                    // visible position plus visibleThreshold means the user is
                                    // close enough to the end to fetch more.
                                    if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                                        page++;
                                        // The page number is rewritten in the shared map because
                                        // loadAnimes reads args[0] from params rather than from a
                                        // parameter.
                                        params.remove("args[0]");
                                        params.put("args[0]", String.valueOf(page));
                                        loadAnimes();
                                        // Set again right after the request is queued, so the next
                                        // trigger must wait until totalItemCount exceeds the
                                        // previousTotal recorded above.
                                        canLoadMore = true;
                                    }
                                }
                            }
                        }
                    });
                }
                else if(typeAnime.equals("films")) {
                    // Same first-load-then-page pattern as the "animes" branch, fetched through
                    // loadMovies.
                    loadMovies();
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        // Same paging rule as the "animes" listener, with loadMovies fetching each
                        // further page.
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                            if(dy > 0) {
                                if (canLoadMore && totalItemCount > previousTotal) {
                                    canLoadMore = false;
                                    previousTotal = totalItemCount;
                                }
                                if (!canLoadMore) {
                                    if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                                        page++;
                                        params.remove("args[0]");
                                        params.put("args[0]", String.valueOf(page));
                                        loadMovies();
                                        canLoadMore = true;
                                    }
                                }
                            }
                        }
                    });
                }
                else if(typeAnime.equals("all")) {
                    // First page for the "all" setting, fetched through loadAll.
                    loadAll();
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        // Same paging rule as the other listeners, with loadAll fetching each
                        // further page.
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                            if(dy > 0) {
                                if (canLoadMore && totalItemCount > previousTotal) {
                                    canLoadMore = false;
                                    previousTotal = totalItemCount;
                                }
                                if (!canLoadMore) {
                                    if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                                        page++;
                                        params.remove("args[0]");
                                        params.put("args[0]", String.valueOf(page));
                                        loadAll();
                                        canLoadMore = true;
                                    }
                                }
                            }
                        }
                    });
                }
                else {
                    // The per-user lists ("favorites", "dones" and "ratings") are handled here,
                    // and only this branch reaches the ad check below.
                    if(typeAnime.equals("favorites")) {
                        // Favorites go through getSystemService without tags. They share the same
                        // params map and args layout.
                        loadFavorites();
                        // Same paging rule as the other listeners, with loadFavorites fetching
                        // each further page.
                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                visibleItemCount = layoutManager.getChildCount();
                                totalItemCount = layoutManager.getItemCount();
                                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                                if(dy > 0) {
                                    if (canLoadMore && totalItemCount > previousTotal) {
                                        canLoadMore = false;
                                        previousTotal = totalItemCount;
                                    }
                                    if (!canLoadMore) {
                                        if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                                            page++;
                                            params.remove("args[0]");
                                            params.put("args[0]", String.valueOf(page));
                                            loadFavorites();
                                            canLoadMore = true;
                                        }
                                    }
                                }
                            }
                        });
                    }
                    else if(typeAnime.equals("dones")) {
                        // First page of the "dones" list, fetched through loadDones.
                        loadDones();
                        // Same paging rule as the other listeners, with loadDones fetching each
                        // further page.
                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                visibleItemCount = layoutManager.getChildCount();
                                totalItemCount = layoutManager.getItemCount();
                                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                                if(dy > 0) {
                                    if (canLoadMore && totalItemCount > previousTotal) {
                                        canLoadMore = false;
                                        previousTotal = totalItemCount;
                                    }
                                    if (!canLoadMore) {
                                        if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                                            page++;
                                            params.remove("args[0]");
                                            params.put("args[0]", String.valueOf(page));
                                            loadDones();
                                            canLoadMore = true;
                                        }
                                    }
                                }
                            }
                        });
                    }
                    else if(typeAnime.equals("ratings")) {
                        // First page of the "ratings" list, fetched through loadRatings.
                        loadRatings();
                        // Same paging rule as the other listeners, with loadRatings fetching each
                        // further page.
                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                visibleItemCount = layoutManager.getChildCount();
                                totalItemCount = layoutManager.getItemCount();
                                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                                if(dy > 0) {
                                    if (canLoadMore && totalItemCount > previousTotal) {
                                        canLoadMore = false;
                                        previousTotal = totalItemCount;
                                    }
                                    if (!canLoadMore) {
                                        if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                                            page++;
                                            params.remove("args[0]");
                                            params.put("args[0]", String.valueOf(page));
                                            loadRatings();
                                            canLoadMore = true;
                                        }
                                    }
                                }
                            }
                        });
                    }
                    // Show an ad at most once every five minutes
                    if ((System.currentTimeMillis() - prefs.getLong("ADS_SHOW", 0)) >= 300000 && ((MyApplication) getActivity().getApplication()).isAdLoaded()) {
                        ((MyApplication) getActivity().getApplication()).showAd();
                        // The show time is stored as epoch milliseconds under "ADS_SHOW". A
                        // missing key reads as 0, so the first check passes as soon as an ad is
                        // loaded. If an ad showed at time T, nothing shows again until T+300000;
                        // apply writes in the background.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("ADS_SHOW", System.currentTimeMillis());
                        editor.apply();
                        ((MyApplication) getActivity().getApplication()).loadAd();
                    }
                }
            }
            // Set even when no branch matched, so an unmatched type or typeAnime is not retried on
            // every resume.
            loaded = true;
        }
    }

    /**
     * Shows the overlay and requests one page of the "animes" listing with params and tags. The
     * first non-empty page creates the adapter and later pages are appended. An empty page leaves
     * the grid unchanged, which also stops the scroll listener from requesting more.
     */
    public final void loadAnimes() {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getService().getPageAllAnimesOnly("information", method, params, tags).enqueue(new Callback<ModelAnime>() {
            @Override
            public void onResponse(Call<ModelAnime> call, Response<ModelAnime> response) {
                if (response.isSuccessful() && response.body() != null && getActivity() != null) {
                    // Whether a page is the first one is decided by adapter being null, not by
                    // page. After an onPause teardown, page 1 therefore creates a new adapter
                    // again.
                    if(response.body().getResponse().size()>0) {
                        if (adapter == null) {
                            // Glide.with(getActivity()) ties the image loading to the host
                            // activity's lifecycle.
                            adapter = new AdapterAnime(response.body().getResponse(), Glide.with(getActivity()), loggedIn, userId, userToken);
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.appendItems(response.body().getResponse());
                        }
                    }
                    // The finished call is marked cancelled, and the overlay is hidden only on
                    // this success path.
                    call.cancel();
                    progressBar.setVisibility(View.GONE);
                } else {
                    // A failed or bodiless response opens Data_Error with anime_list in the
                    // "activity" extra, provided the activity still exists and is not destroyed.
                    if(getActivity() != null && !getActivity().isDestroyed()) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), Data_Error.class);
                        intent.putExtra("activity", anime_list.class.getName());
                        if (SessionHelper.getSession(Animes_list.this) != null) {
                            SessionHelper.putSession(Animes_list.this, intent);
                        }
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ModelAnime> call, Throwable t) {
                if(getActivity() != null) {
                    // IOException means a network-level failure and leads to Connectivity_Error.
                    // Other throwables lead to Data_Error, unless the call was cancelled or the
                    // fragment or activity is gone.
                    if (t instanceof IOException) {
                        Intent intent = new Intent(getActivity(), Connectivity_Error.class);
                        intent.putExtra("activity", anime_list.class.getName());
                        if (SessionHelper.getSession(Animes_list.this) != null) {
                            SessionHelper.putSession(Animes_list.this, intent);
                        }
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    } else {
                        if(!call.isCanceled() && !getActivity().isDestroyed() && !isDetached()) {
                            Intent intent = new Intent(getActivity(), Data_Error.class);
                            intent.putExtra("activity", anime_list.class.getName());
                            if (SessionHelper.getSession(Animes_list.this) != null) {
                                SessionHelper.putSession(Animes_list.this, intent);
                            }
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Works like loadAnimes but calls getPageAllMoviesOnly, names movie_list on its error screens
     * and binds Glide to this fragment rather than to the activity.
     */
    public final void loadMovies() {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getService().getPageAllMoviesOnly("information", method, params, tags).enqueue(new Callback<ModelAnime>() {
            @Override
            public void onResponse(Call<ModelAnime> call, Response<ModelAnime> response) {
                if (response.isSuccessful() && response.body() != null && getActivity() != null) {
                    if(response.body().getResponse().size()>0) {
                        if (adapter == null) {
                            // Glide.with(Animes_list.this) ties image requests to this fragment's
                            // lifecycle.
                            adapter = new AdapterAnime(response.body().getResponse(), Glide.with(Animes_list.this), loggedIn, userId, userToken);
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.appendItems(response.body().getResponse());
                        }
                    }
                    call.cancel();
                    progressBar.setVisibility(View.GONE);
                } else {
                    // Unlike loadAnimes, this branch also requires the fragment to be attached
                    // before it opens Data_Error.
                    if (getActivity() != null && !getActivity().isDestroyed() && !isDetached()) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), Data_Error.class);
                        intent.putExtra("activity", movie_list.class.getName());
                        if (SessionHelper.getSession(Animes_list.this) != null) {
                            SessionHelper.putSession(Animes_list.this, intent);
                        }
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ModelAnime> call, Throwable t) {
                if(getActivity() != null) {
                    if (t instanceof IOException) {
                        Intent intent = new Intent(getActivity(), Connectivity_Error.class);
                        intent.putExtra("activity", movie_list.class.getName());
                        if (SessionHelper.getSession(Animes_list.this) != null) {
                            SessionHelper.putSession(Animes_list.this, intent);
                        }
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    } else {
                        if (!call.isCanceled() && !getActivity().isDestroyed() && !isDetached()) {
                            Intent intent = new Intent(getActivity(), Data_Error.class);
                            intent.putExtra("activity", movie_list.class.getName());
                            if (SessionHelper.getSession(Animes_list.this) != null) {
                                SessionHelper.putSession(Animes_list.this, intent);
                            }
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests pages through getPageAllMoviesOnly with params and tags, names all_animes_list on
     * its error screens and binds Glide to the fragment. Otherwise it works like loadMovies.
     */
    public final void loadAll() {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getService().getPageAllMoviesOnly("information", method, params, tags).enqueue(new Callback<ModelAnime>() {
            @Override
            public void onResponse(Call<ModelAnime> call, Response<ModelAnime> response) {
                if (response.isSuccessful() && response.body() != null && getActivity() != null) {
                    if(response.body().getResponse().size()>0) {
                        if (adapter == null) {
                            adapter = new AdapterAnime(response.body().getResponse(), Glide.with(Animes_list.this), loggedIn, userId, userToken);
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.appendItems(response.body().getResponse());
                        }
                    }
                    call.cancel();
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (getActivity() != null && !getActivity().isDestroyed() && !isDetached()) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), Data_Error.class);
                        intent.putExtra("activity", all_animes_list.class.getName());
                        if (SessionHelper.getSession(Animes_list.this) != null) {
                            SessionHelper.putSession(Animes_list.this, intent);
                        }
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ModelAnime> call, Throwable t) {
                if(getActivity() != null) {
                    if (t instanceof IOException) {
                        Intent intent = new Intent(getActivity(), Connectivity_Error.class);
                        intent.putExtra("activity", all_animes_list.class.getName());
                        if (SessionHelper.getSession(Animes_list.this) != null) {
                            SessionHelper.putSession(Animes_list.this, intent);
                        }
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    } else {
                        if (!call.isCanceled() && !getActivity().isDestroyed() && !isDetached()) {
                            Intent intent = new Intent(getActivity(), Data_Error.class);
                            intent.putExtra("activity", all_animes_list.class.getName());
                            if (SessionHelper.getSession(Animes_list.this) != null) {
                                SessionHelper.putSession(Animes_list.this, intent);
                            }
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests a page of the user's favorites from getSystemService without tags. Unlike the
     * public listings, a successful body can carry an error text, which sends the user back to
     * MainActivity.
     */
    public final void loadFavorites() {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getSystemService().getPageAllFavoritesOnly("information", method, params).enqueue(new Callback<ModelAnime>() {
            @Override
            public void onResponse(Call<ModelAnime> call, Response<ModelAnime> response) {
                if (response.isSuccessful() && response.body() != null && getActivity() != null) {
                    // getError must be non-null here. An empty text counts as success, and any
                    // other text is shown in a long Toast before MainActivity is started and the
                    // host finishes.
                    if(!response.body().getError().isEmpty()) {
                        // The overlay is hidden before leaving, so it is not left showing on this
                        // path either.
                        call.cancel();
                        progressBar.setVisibility(View.GONE);
                        if (getActivity() != null && !getActivity().isDestroyed()) {
                            Toast.makeText(getActivity().getApplicationContext(), response.body().getError(), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    } else {
                        // Same create-or-append rule as the public listings. An empty page adds
                        // nothing and ends paging.
                        if (response.body().getResponse().size() > 0) {
                            if (adapter == null) {
                                adapter = new AdapterAnime(response.body().getResponse(), Glide.with(getActivity()), loggedIn, userId, userToken);
                                recyclerView.setAdapter(adapter);
                            } else {
                                adapter.appendItems(response.body().getResponse());
                            }
                        }
                        call.cancel();
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    // A failed HTTP response or a missing body opens Data_Error with
                    // favorites_anime_list in the "activity" extra.
                    if (getActivity() != null && !getActivity().isDestroyed()) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), Data_Error.class);
                        intent.putExtra("activity", favorites_anime_list.class.getName());
                        if (SessionHelper.getSession(Animes_list.this) != null) {
                            SessionHelper.putSession(Animes_list.this, intent);
                        }
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ModelAnime> call, Throwable t) {
                if(getActivity() != null) {
                    // Network failures open Connectivity_Error. Other throwables open Data_Error
                    // only for a call that was not cancelled, while the host is alive and the
                    // fragment attached.
                    if (t instanceof IOException) {
                        Intent intent = new Intent(getActivity(), Connectivity_Error.class);
                        intent.putExtra("activity", favorites_anime_list.class.getName());
                        if (SessionHelper.getSession(Animes_list.this) != null) {
                            SessionHelper.putSession(Animes_list.this, intent);
                        }
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    } else {
                        if (!call.isCanceled() && !getActivity().isDestroyed() && !isDetached()){
                            Intent intent = new Intent(getActivity(), Data_Error.class);
                            intent.putExtra("activity", favorites_anime_list.class.getName());
                            if (SessionHelper.getSession(Animes_list.this) != null) {
                                SessionHelper.putSession(Animes_list.this, intent);
                            }
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Same flow as loadFavorites, calling getPageAllDoneOnly and naming done_anime_list on its
     * error screens.
     */
    public final void loadDones() {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getSystemService().getPageAllDoneOnly("information", method, params).enqueue(new Callback<ModelAnime>() {
            @Override
            public void onResponse(Call<ModelAnime> call, Response<ModelAnime> response) {
                if (response.isSuccessful() && response.body() != null && getActivity() != null) {
                    // A non-empty error text in a successful body is shown in a Toast, and the
                    // user is sent back to MainActivity.
                    if(!response.body().getError().isEmpty()) {
                        call.cancel();
                        progressBar.setVisibility(View.GONE);
                        if (getActivity() != null && !getActivity().isDestroyed()) {
                            Toast.makeText(getActivity().getApplicationContext(), response.body().getError(), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    } else {
                        // A non-empty page creates the adapter on the first load and is appended
                        // on later ones.
                        if (response.body().getResponse().size() > 0) {
                            if (adapter == null) {
                                adapter = new AdapterAnime(response.body().getResponse(), Glide.with(getActivity()), loggedIn, userId, userToken);
                                recyclerView.setAdapter(adapter);
                            } else {
                                adapter.appendItems(response.body().getResponse());
                            }
                        }
                        call.cancel();
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    // A failed HTTP response or a missing body opens Data_Error with
                    // done_anime_list in the "activity" extra.
                    if (getActivity() != null && !getActivity().isDestroyed()) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), Data_Error.class);
                        intent.putExtra("activity", done_anime_list.class.getName());
                        if (SessionHelper.getSession(Animes_list.this) != null) {
                            SessionHelper.putSession(Animes_list.this, intent);
                        }
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ModelAnime> call, Throwable t) {
                if(getActivity() != null) {
                    // Network failures open Connectivity_Error, and other throwables open
                    // Data_Error under the usual cancellation and lifecycle checks.
                    if (t instanceof IOException) {
                        Intent intent = new Intent(getActivity(), Connectivity_Error.class);
                        intent.putExtra("activity", done_anime_list.class.getName());
                        if (SessionHelper.getSession(Animes_list.this) != null) {
                            SessionHelper.putSession(Animes_list.this, intent);
                        }
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    } else {
                        if (!call.isCanceled() && !getActivity().isDestroyed() && !isDetached()){
                            Intent intent = new Intent(getActivity(), Data_Error.class);
                            intent.putExtra("activity", done_anime_list.class.getName());
                            if (SessionHelper.getSession(Animes_list.this) != null) {
                                SessionHelper.putSession(Animes_list.this, intent);
                            }
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Same flow as loadFavorites, calling getPageAllRatingOnly and naming rating_anime_list on its
     * error screens.
     */
    public final void loadRatings() {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getSystemService().getPageAllRatingOnly("information", method, params).enqueue(new Callback<ModelAnime>() {
            @Override
            public void onResponse(Call<ModelAnime> call, Response<ModelAnime> response) {
                if (response.isSuccessful() && response.body() != null && getActivity() != null) {
                    // A non-empty error text in a successful body is shown in a Toast, and the
                    // user is sent back to MainActivity.
                    if(!response.body().getError().isEmpty()) {
                        call.cancel();
                        progressBar.setVisibility(View.GONE);
                        if (getActivity() != null && !getActivity().isDestroyed()) {
                            Toast.makeText(getActivity().getApplicationContext(), response.body().getError(), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    } else {
                        // A non-empty page creates the adapter on the first load and is appended
                        // on later ones.
                        if (response.body().getResponse().size() > 0) {
                            if (adapter == null) {
                                adapter = new AdapterAnime(response.body().getResponse(), Glide.with(getActivity()), loggedIn, userId, userToken);
                                recyclerView.setAdapter(adapter);
                            } else {
                                adapter.appendItems(response.body().getResponse());
                            }
                        }
                        call.cancel();
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    // A failed HTTP response or a missing body opens Data_Error with
                    // rating_anime_list in the "activity" extra.
                    if (getActivity() != null && !getActivity().isDestroyed()) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), Data_Error.class);
                        intent.putExtra("activity", rating_anime_list.class.getName());
                        if (SessionHelper.getSession(Animes_list.this) != null) {
                            SessionHelper.putSession(Animes_list.this, intent);
                        }
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ModelAnime> call, Throwable t) {
                if(getActivity() != null) {
                    // Network failures open Connectivity_Error, and other throwables open
                    // Data_Error under the usual cancellation and lifecycle checks.
                    if (t instanceof IOException) {
                        Intent intent = new Intent(getActivity(), Connectivity_Error.class);
                        intent.putExtra("activity", rating_anime_list.class.getName());
                        if (SessionHelper.getSession(Animes_list.this) != null) {
                            SessionHelper.putSession(Animes_list.this, intent);
                        }
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    } else {
                        if (!call.isCanceled() && !getActivity().isDestroyed() && !isDetached()){
                            Intent intent = new Intent(getActivity(), Data_Error.class);
                            intent.putExtra("activity", rating_anime_list.class.getName());
                            if (SessionHelper.getSession(Animes_list.this) != null) {
                                SessionHelper.putSession(Animes_list.this, intent);
                            }
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores all six settings under the keys onCreate reads, so every containsKey check there
     * passes and any null passed in arrives as null. No "tags" key is written, so the fragment
     * keeps its empty tag list.
     */
    public static Animes_list newInstance(String method, String type, String typeAnime, String order, String orderBy, String searchQuery) {
        Animes_list fragment = new Animes_list();
        Bundle args = new Bundle();
        args.putString("method", method);
        args.putString("type", type);
        args.putString("type_anime", typeAnime);
        args.putString("order", order);
        args.putString("orderby", orderBy);
        args.putString("search", searchQuery);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance plus the tag ids under "tags". Only the animes, films and all loaders
     * send them to the API.
     */
    public static Animes_list newInstanceWithTags(String method, String type, String typeAnime, ArrayList<Integer> tags, String order, String orderBy, String searchQuery) {
        Animes_list fragment = new Animes_list();
        Bundle args = new Bundle();
        args.putString("method", method);
        args.putString("type", type);
        args.putString("type_anime", typeAnime);
        args.putIntegerArrayList("tags", tags);
        args.putString("order", order);
        args.putString("orderby", orderBy);
        args.putString("search", searchQuery);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used by "normal" mode. It replaces the adapter and its items outright instead of appending.
     * A null list is ignored, and nothing changes while the fragment is not added to an activity.
     */
    public final void updateAdapter(List<ModelAnime.Response> items) {
        if(items == null) {
            return;
        }
        if(isAdded()) {
            // Glide.with(this) binds image loading to the fragment. A new adapter is built even if
            // one already exists.
            adapter = new AdapterAnime(items, Glide.with(this), loggedIn, userId, userToken);
            recyclerView.setAdapter(adapter);
        }
    }
}
