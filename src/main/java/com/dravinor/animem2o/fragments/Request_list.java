/*
 * Shows a paged list of requests in a single-column RecyclerView and fetches more pages as the
 * user scrolls down. onResume builds the query map (args[0] the query, args[1] the page), loads
 * the first page and attaches an EndlessScrollListener. That listener bumps the page and calls
 * loadRequests when the last items come near, and each non-empty page is appended to the adapter's
 * list. onPause, while the screen is on, drops the adapter, map and scroll listeners and resets
 * the paging fields, so the next onResume starts again from page 1. Failed loads open
 * Connectivity_Error or Data_Error and finish the current activity.
 */
package com.dravinor.animem2o.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.NavigationActivity;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.activity.Connectivity_Error;
import com.dravinor.animem2o.activity.Data_Error;
import com.dravinor.animem2o.activity.Request_Anime;
import com.dravinor.animem2o.adapter.AdapterRequest;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.model.ModelRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.shared.fragment.util.FragmentHelper;

public class Request_list extends Fragment {

    public RecyclerView recyclerView;
    /**
     * Weak so the fragment does not keep the manager alive by itself; the RecyclerView holds the
     * strong reference, and onDetach clears this one.
     */
    public WeakReference<GridLayoutManager> layoutManager;

    public RelativeLayout progressBar;

    /**
     * Sent as args[0]; filter is passed as the second argument of getRequests.
     */
    public String query = "";
    public int page = 1;
    public String filter;

    public AdapterRequest adapter = null;

    public Map<String, String> params;

    /**
     * These three counts are written from the layout manager on each scroll and read back in the
     * same pass.
     */
    public int visibleItemCount;
    public int totalItemCount;
    public int firstVisibleItem;

    /**
     * True while a page is awaited; it starts true so the first page's arrival is detected by the
     * growth of the total item count.
     */
    public boolean loading = true;
    public boolean initialized = false;
    public int previousTotal = 0;
    /**
     * The next page is requested once the first visible position comes within two items of the
     * unseen tail.
     */
    public int visibleThreshold = 2;

    public static int getVisibleItemCount(Request_list fragment) {
        return fragment.visibleItemCount;
    }

    public static WeakReference getLayoutManager(Request_list fragment) {
        return fragment.layoutManager;
    }

    public static AdapterRequest getAdapter(Request_list fragment) {
        return fragment.adapter;
    }

    public static RecyclerView getRecyclerView(Request_list fragment) {
        return fragment.recyclerView;
    }

    public static RelativeLayout getProgressBar(Request_list fragment) {
        return fragment.progressBar;
    }

    public static int getTotalItemCount(Request_list fragment) {
        return fragment.totalItemCount;
    }

    public static int getFirstVisibleItem(Request_list fragment) {
        return fragment.firstVisibleItem;
    }

    public static boolean isLoading(Request_list fragment) {
        return fragment.loading;
    }

    public static int getPreviousTotal(Request_list fragment) {
        return fragment.previousTotal;
    }

    public static int getVisibleThreshold(Request_list fragment) {
        return fragment.visibleThreshold;
    }

    public static int getPage(Request_list fragment) {
        return fragment.page;
    }

    /**
     * Post-increment: returns the page number before the increment, while the field holds the new
     * value.
     */
    public static int incrementPage(Request_list fragment) {
        return fragment.page++;
    }

    public static Map getParams(Request_list fragment) {
        return fragment.params;
    }

    public static void loadMore(Request_list fragment) {
        fragment.loadRequests();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Uses the application context so the manager doesn't hold the activity. Span count 1
        // gives a single column.
        // Held here until the RecyclerView takes it: a weak reference alone can be cleared by a
        // collection during the inflation below, leaving the list without a layout manager.
        GridLayoutManager manager = new GridLayoutManager(container.getContext().getApplicationContext(), 1);
        layoutManager = new WeakReference<>(manager);

        View view = inflater.inflate(R.layout.fragment_request_list, container, false);

        // Set up the recycler recyclerView
        recyclerView = view.findViewById(R.id.grid_items_request);
        progressBar = view.findViewById(R.id.progressBar);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(manager);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Nulling recyclerView also tells a late load callback to drop its page.
        recyclerView = null;
        progressBar = null;

        if (layoutManager != null) {
            layoutManager.clear();
            layoutManager = null;
        }
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The reset is skipped when detached, without a context, while the screen is reported off,
        // or before the first load, so in those cases the list and page are kept.
        if (isDetached()) return;
        if (getContext() == null) return;
        if (!NavigationActivity.isScreenOn(getContext()) || !initialized) return;

        if (params != null) {
            params.clear();
            params = null;
        }

        // Detaching the adapter makes the next loaded page create a fresh adapter instead of
        // appending.
        if (adapter != null) {
            if (recyclerView != null) recyclerView.setAdapter(null);
            adapter = null;
        }

        // The rebuilt list starts again from the first page with a single scroll listener.
        if (recyclerView != null) recyclerView.clearOnScrollListeners();
        // These values match the field defaults, so a resumed fragment pages exactly like a new
        // one.
        page = 1;
        previousTotal = 0;
        loading = true;
        initialized = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only on the first resume after creation or after an onPause reset, so plain resumes
        // do not refetch.
        if (!initialized) {
            params = new HashMap<>();
            params.put("args[0]", query);
            // The page is 1 here because it starts at 1 and onPause resets it.
            params.put("args[1]", String.valueOf(page));

            loadRequests();

            // One listener per initialization; onPause removes it before the next one is added.
            recyclerView.addOnScrollListener(new EndlessScrollListener(this));

            initialized = true;
        }
    }

    public static int setVisibleItemCount(Request_list fragment, int visibleItemCount) {
        fragment.visibleItemCount = visibleItemCount;
        return visibleItemCount;
    }

    public static int setTotalItemCount(Request_list fragment, int totalItemCount) {
        fragment.totalItemCount = totalItemCount;
        return totalItemCount;
    }

    public static int setFirstVisibleItem(Request_list fragment, int firstVisibleItem) {
        fragment.firstVisibleItem = firstVisibleItem;
        return firstVisibleItem;
    }

    public static int setPreviousTotal(Request_list fragment, int previousTotal) {
        fragment.previousTotal = previousTotal;
        return previousTotal;
    }

    public static AdapterRequest setAdapter(Request_list fragment, AdapterRequest adapter) {
        fragment.adapter = adapter;
        return adapter;
    }

    public final void loadRequests() {
        // Shown for every page, including later ones; only a successful response hides it.
        progressBar.setVisibility(View.VISIBLE);

        ApiClient.getService().getRequests("request", filter, params).enqueue(new Callback<ModelRequest>() {
            @Override
            public void onResponse(Call<ModelRequest> call, Response<ModelRequest> response) {
                // onDetach drops the views; a page that arrives after that is dropped too.
                if (recyclerView == null) return;

                if (response.isSuccessful() && response.body() != null) {
                    // An empty page leaves the adapter untouched, but the progress bar is still
                    // hidden below.
                    if (response.body().getResponse().size() > 0) {
                        // The first non-empty page creates the adapter; later pages are added to
                        // its requests list in place and the whole list is redrawn.
                        if (adapter == null) {
                            adapter = new AdapterRequest(response.body().getResponse());
                            recyclerView.setAdapter(adapter);
                        } else {
                            AdapterRequest request = adapter;
                            List<ModelRequest.Response> newItems = response.body().getResponse();
                            List<ModelRequest.Response> items = request.requests;
                            if (items != null) {
                                items.addAll(newItems);
                                request.notifyDataSetChanged();
                            }
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                } else {
                    // The error screen opens only while the activity is alive and the fragment
                    // attached; it carries the Request_Anime class name under "activity", and the
                    // current activity is then finished.
                    if (getActivity() != null && !getActivity().isDestroyed() && !isDetached()) {
                        Intent GoTo = new Intent(getActivity().getApplicationContext(), Data_Error.class);
                        GoTo.putExtra("activity", Request_Anime.class.getName());

                        // FragmentHelper.setActivityName is applied to the intent only when
                        // getActivityName returns a non-null value.
                        if (FragmentHelper.getActivityName(Request_list.this) != null)
                            FragmentHelper.setActivityName(Request_list.this, GoTo);

                        getActivity().startActivity(GoTo);
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ModelRequest> call, Throwable t) {
                if (getActivity() != null) {

                    // An IOException opens Connectivity_Error whether or not the call was
                    // cancelled; other failures open Data_Error only for a call that was not
                    // cancelled.
                    if (t instanceof IOException) {
                        Intent GoTo = new Intent(getActivity(), Connectivity_Error.class);
                        GoTo.putExtra("activity", Request_Anime.class.getName());

                        if (FragmentHelper.getActivityName(Request_list.this) != null)
                            FragmentHelper.setActivityName(Request_list.this, GoTo);

                        getActivity().startActivity(GoTo);
                        getActivity().finish();
                        return;
                    }

                    if (!call.isCanceled() && !getActivity().isDestroyed() && !isDetached()) {
                        Intent GoTo = new Intent(getActivity(), Data_Error.class);
                        GoTo.putExtra("activity", Request_Anime.class.getName());

                        if (FragmentHelper.getActivityName(Request_list.this) != null)
                            FragmentHelper.setActivityName(Request_list.this, GoTo);

                        getActivity().startActivity(GoTo);
                        getActivity().finish();
                    }
                }
            }
        });
    }

    public static boolean setLoading(Request_list fragment, boolean loading) {
        fragment.loading = loading;
        return loading;
    }

/**
 * Decides from the layout manager's counts when to fetch the next page, working on the fragment's
 * fields through its static accessors.
 */
public static class EndlessScrollListener extends RecyclerView.OnScrollListener {
  public final Request_list fragment;

  public EndlessScrollListener(Request_list fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    // The counts come through the weak reference on every scroll event.
    Request_list.setVisibleItemCount(this.fragment, ((GridLayoutManager)Request_list.getLayoutManager(this.fragment).get()).getChildCount());
    Request_list.setTotalItemCount(this.fragment, ((GridLayoutManager)Request_list.getLayoutManager(this.fragment).get()).getItemCount());
    Request_list.setFirstVisibleItem(this.fragment, ((GridLayoutManager)Request_list.getLayoutManager(this.fragment).get()).findFirstVisibleItemPosition());
    // Upward or horizontal scrolling never triggers a load.
    if (dy > 0)
    {
      // Marks the pending page as arrived once the total has grown; for example, a first page of
      // 10 items with previousTotal 0 sets loading false and previousTotal 10.
      if ((Request_list.isLoading(this.fragment)) && (Request_list.getTotalItemCount(this.fragment) > Request_list.getPreviousTotal(this.fragment)))
      {
        Request_list.setLoading(this.fragment, false);
        Request_list.setPreviousTotal(this.fragment, Request_list.getTotalItemCount(this.fragment));
      }
      if (!Request_list.isLoading(this.fragment)) {
        // With 10 items in total, 5 visible and the first visible at position 3, 10 - 5 <= 3 + 2
        // holds, so page 2 is requested.
        if (Request_list.getTotalItemCount(this.fragment) - Request_list.getVisibleItemCount(this.fragment) <= Request_list.getFirstVisibleItem(this.fragment) + Request_list.getVisibleThreshold(this.fragment))
        {
          Request_list.incrementPage(this.fragment);

          // The page key is replaced so the next request asks for the new page number.
          Request_list.getParams(this.fragment).remove("args[1]");
          Request_list.getParams(this.fragment).put("args[1]", String.valueOf(Request_list.getPage(this.fragment)));

          Request_list.loadMore(this.fragment);

          // Stays true until the total grows again; after an empty page the total never grows, so
          // no further page is requested.
          Request_list.setLoading(this.fragment, true);
        }
      }
    }
  }
}
}
