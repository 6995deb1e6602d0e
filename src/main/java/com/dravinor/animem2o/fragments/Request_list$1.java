package com.dravinor.animem2o.fragments;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Endless-scroll listener that drives page loading for Request_list.
 */
public class Request_list$1 extends RecyclerView.OnScrollListener {
  public final Request_list fragment;

  public Request_list$1(Request_list fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    // Counts are refreshed on every scroll, but paging runs only on downward scrolls (dy > 0).
    Request_list.setVisibleItemCount(this.fragment, ((GridLayoutManager)Request_list.getLayoutManager(this.fragment).get()).getChildCount());
    Request_list.setTotalItemCount(this.fragment, ((GridLayoutManager)Request_list.getLayoutManager(this.fragment).get()).getItemCount());
    Request_list.setFirstVisibleItem(this.fragment, ((GridLayoutManager)Request_list.getLayoutManager(this.fragment).get()).findFirstVisibleItemPosition());
    if (dy > 0)
    {
      // A load counts as finished once the item count has grown past the count recorded at the
      // last load.
      if ((Request_list.isLoading(this.fragment)) && (Request_list.getTotalItemCount(this.fragment) > Request_list.getPreviousTotal(this.fragment)))
      {
        Request_list.setLoading(this.fragment, false);
        Request_list.setPreviousTotal(this.fragment, Request_list.getTotalItemCount(this.fragment));
      }
      if (!Request_list.isLoading(this.fragment)) {
        // Example: total 20, visible 5, first 13 gives 20-5=15 <= 13+2=15, so the next page loads.
        if (Request_list.getTotalItemCount(this.fragment) - Request_list.getVisibleItemCount(this.fragment) <= Request_list.getFirstVisibleItem(this.fragment) + Request_list.getVisibleThreshold(this.fragment))
        {
          Request_list.incrementPage(this.fragment);

          Request_list.getParams(this.fragment).remove("args[1]");
          Request_list.getParams(this.fragment).put("args[1]", String.valueOf(Request_list.getPage(this.fragment)));

          Request_list.loadMore(this.fragment);

          // Set right after the asynchronous request starts, so later scroll events don't request
          // the same page twice.
          Request_list.setLoading(this.fragment, true);
        }
      }
    }
  }
}
