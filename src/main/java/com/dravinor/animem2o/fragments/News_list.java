/*
 * Lists news items in a single column, in one of two modes picked by the "type" argument. In
 * "normal" mode the latest news is fetched once and bound. In "load" mode pages are fetched with
 * requestArgs, and the next page is requested when a downward scroll nears the end of the list.
 * Fetching starts in onResume while initialized is false. onPause drops the adapter, arguments and
 * scroll listener and resets paging, so the next resume starts again from page 1. A failed request
 * starts a connectivity or data error activity and finishes the host activity.
 */
package com.dravinor.animem2o.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.NavigationActivity;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.activity.Connectivity_Error;
import com.dravinor.animem2o.activity.Data_Error;
import com.dravinor.animem2o.activity.MainActivity;
import com.dravinor.animem2o.activity.news_list;
import com.dravinor.animem2o.adapter.AdapterNews;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.helpers.CustomGridLayoutManager;
import com.dravinor.animem2o.model.ModelNews;

import com.bumptech.glide.Glide;

import app.common.session.helper.SessionHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class News_list extends Fragment {
    /**
     * Snapshot of the layout manager taken on every scroll event.
     */
    public int visibleItemCount;
    public CustomGridLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public RelativeLayout progressBar;
    public AdapterNews adapter;
    public int totalItemCount, firstVisibleItem;
    /**
     * Together these gate paging so that at most one page request follows each growth of the list;
     * see onScrolled.
     */
    public boolean canLoadMore=true;
    public int previousTotalItemCount = 0;
    /**
     * A new page is requested once the last item is within this many rows of the visible area.
     */
    public int visibleThreshold = 2;
    /**
     * page is 1-based and is sent as args[0]; pageSize is sent as args[1].
     */
    public int page=1, pageSize =20;
    /**
     * search starts empty, but when an argument key is present its stored value replaces the
     * default, even if that value is null.
     */
    public  String order,orderBy,search="",method,type;
    public boolean initialized=false;
    public Map<String, String> requestArgs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning early leaves type null, and onResume then loads nothing.
        if (getContext() == null) return;
        Bundle args= this.getArguments();
        if(args==null) return;
        method=args.getString("method");
        type=args.getString("type");
        if(args.containsKey( "order" )) order=args.getString("order",null);
        if(args.containsKey( "orderby" )) orderBy=args.getString("orderby",null);
        if(args.containsKey( "search" )) search=args.getString("search",null);
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // A span count of 1 gives one item per row.
        layoutManager=new CustomGridLayoutManager(container.getContext(), 1);

        View view = inflater.inflate(R.layout.fragment_news_list_loading, container, false);
        recyclerView=view.findViewById(R.id.grid_items_news);
        progressBar=view.findViewById(R.id.progressBar);
        recyclerView.setItemAnimator( new  DefaultItemAnimator() );
        recyclerView.setHasFixedSize( true );
        recyclerView.setLayoutManager( layoutManager );
        return view;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the views here is what loadPage's recyclerView null check relies on to ignore
        // late responses.
        recyclerView=null;
        progressBar=null;
        if(layoutManager!=null){
            layoutManager.removeAllViews();
            layoutManager = null;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
      // Nothing is reset while the screen is off, so initialized stays true and the loaded list
      // survives until the screen comes back.
      if(isDetached() || getContext()==null ||!NavigationActivity.isScreenOn(getContext())) return;
      if (initialized) {
        if (requestArgs != null) {
          requestArgs.clear();
          requestArgs = null;
        }
        if (adapter != null) {
          if (this.recyclerView != null) this.recyclerView.setAdapter(null);
          adapter = null;
        }
        // Clearing this makes the next onResume fetch and bind again, from the first page with
        // one scroll listener.
        if (this.recyclerView != null) this.recyclerView.clearOnScrollListeners();
        // Paging state returns to its starting values so the next load begins at page 1 with the
        // gate open.
        page=1;
        previousTotalItemCount=0;
        canLoadMore=true;
        initialized=false;
      }
    }

    @Override
    public void onResume() {
        super.onResume();
      // A null type means onCreate found no context or arguments.
      if(type==null) return;
      if(!initialized) {
        if (type.equals("normal")) {
          // This mode makes a single request and adds no scroll listener, so there is no paging.
          progressBar.setVisibility(View.VISIBLE);
          ApiClient.getService().getLatestNews("news", method).enqueue(new Callback<ModelNews>() {
            @Override
            public void onResponse(@NonNull Call<ModelNews> call, @NonNull Response<ModelNews> response) {

              if (response.isSuccessful() && response.body() != null) {

                bindAdapter(response.body().getResponse());
                call.cancel();
                if(progressBar!=null) progressBar.setVisibility(View.GONE);
              } else {
                // The error screen is shown only while the activity is alive and the fragment
                // attached. It is given MainActivity's class name, and the session is put into the
                // intent only when one exists.
                if (getActivity() == null || getActivity().isDestroyed() || isDetached()) return;
                Intent intent = new Intent(getActivity().getApplicationContext(), Data_Error.class);
                intent.putExtra("activity", MainActivity.class.getName());
                if (SessionHelper.getSession(News_list.this) != null)
                  SessionHelper.putSession(News_list.this, intent);
                getActivity().startActivity(intent);
                getActivity().finish();
              }
            }

            @Override
            public void onFailure(@NonNull Call<ModelNews> call, @NonNull Throwable t) {
              if (getActivity() == null) return;
              // An IOException goes to the connectivity error screen. Any other failure goes to
              // the data error screen, unless the call was canceled or the activity or fragment is
              // gone.
              if (t instanceof IOException) {
                Intent intent = new Intent(getActivity(), Connectivity_Error.class);
                intent.putExtra("activity", MainActivity.class.getName());
                if (SessionHelper.getSession(News_list.this) != null)
                  SessionHelper.putSession(News_list.this, intent);
                getActivity().startActivity(intent);
                getActivity().finish();
              } else {
                if (!call.isCanceled() && !getActivity().isDestroyed() && !isDetached()) {
                  Intent intent = new Intent(getActivity(), Data_Error.class);
                  intent.putExtra("activity", MainActivity.class.getName());
                  if (SessionHelper.getSession(News_list.this) != null)
                    SessionHelper.putSession(News_list.this, intent);
                  getActivity().startActivity(intent);
                  getActivity().finish();
                }

              }
            }
          });
        }
        else {
          if(type.equals("load")){
            // The map is rebuilt on each initialization; afterwards only args[0] changes, as the
            // page advances.
            requestArgs= new HashMap<>();

            // the API takes every argument as a string
            requestArgs.put("args[0]", String.valueOf(page));
            requestArgs.put("args[1]", String.valueOf(pageSize));
            requestArgs.put("args[2]", order);
            requestArgs.put("args[3]", orderBy);
            requestArgs.put("args[4]", search);

            // The first page is requested before the scroll listener is attached.
            loadPage();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
              @Override
              public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Only downward scrolls can trigger a page request.
                if(dy > 0)
                {

                  // The list has grown since the last record, meaning a page has arrived. Closing
                  // the gate and recording the total arms the near-end check.
                  if (canLoadMore && totalItemCount > previousTotalItemCount) {
                    canLoadMore = false;
                    previousTotalItemCount = totalItemCount;
                  }
                  if (!canLoadMore) {
                    // Example: with 20 items, 5 visible and the first visible at 13, 20-5=15 <=
                    // 13+2=15, so page 2 is requested. The gate then reopens, but the total stays
                    // 20 until the page arrives, so repeated scrolls send no second request.
                    if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                      page++;
                      requestArgs.remove("args[0]");
                      requestArgs.put("args[0]", String.valueOf(page));// update requestArgs for Http request
                      loadPage();
                      canLoadMore=true;
                    }
                  }
                }
              }
            });


          }
        }
        // This is set even for a type other than "normal" or "load", which shows nothing and is
        // not retried until onPause clears it.
        initialized=true;
      }

    }


  /**
   * Fetches the page that requestArgs describes and either creates the adapter or appends to it.
   * It uses progressBar without a check, so it must run while the view exists.
   */
  public final void loadPage(){

      progressBar.setVisibility(View.VISIBLE);

        ApiClient.getService().getPageAllNews("news",method,requestArgs).enqueue(new Callback<ModelNews>() {
            @Override
            public void onResponse(@NonNull Call<ModelNews> call, @NonNull Response<ModelNews> response) {
                // onDetach drops the views; a page that arrives after that is dropped too.
                if (recyclerView == null) return;

                if (response.isSuccessful() && response.body() != null) {
                    // An empty page changes nothing. Since the total then stops growing, the
                    // scroll gate never re-arms and no later page is requested.
                    if(response.body().getResponse().size()>0){
                        // The first page creates the adapter; later pages are added to its news
                        // list.
                        if(adapter==null){
                            adapter=new AdapterNews(response.body().getResponse(), Glide.with(News_list.this));
                            recyclerView.setAdapter(adapter);
                        }else{
                            // append the new page and notify the inserted range
                            AdapterNews news=adapter;
                            List<ModelNews.Response> loaded=response.body().getResponse();
                            // Example: 20 rows held and 20 loaded gives
                            // notifyItemRangeInserted(20, 20), so only the new rows are bound.
                            int oldSize=news.news.size();
                            news.news.addAll(loaded);
                            int newSize=news.news.size();
                            news.notifyItemRangeInserted(oldSize, newSize - oldSize);
                        }
                    }

                    call.cancel();
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (getActivity() == null || getActivity().isDestroyed()||isDetached()) return;
                    Intent intent = new Intent(getActivity().getApplicationContext(), Data_Error.class);
                    // Paged-mode errors name news_list as the activity to return to, not
                    // MainActivity.
                    intent.putExtra("activity", news_list.class.getName());
                    if (SessionHelper.getSession(News_list.this) != null)
                        SessionHelper.putSession(News_list.this, intent);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ModelNews> call, @NonNull Throwable t) {
                if (getActivity() == null) return;
                if (t instanceof IOException) {
                    Intent intent = new Intent(getActivity(), Connectivity_Error.class);
                    intent.putExtra("activity",news_list.class.getName());
                    if (SessionHelper.getSession(News_list.this) != null)
                        SessionHelper.putSession(News_list.this, intent);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                } else {
                    if (!call.isCanceled() && !getActivity().isDestroyed() && !isDetached()) {
                        Intent intent = new Intent(getActivity(), Data_Error.class);
                        intent.putExtra("activity", news_list.class.getName());
                        if (SessionHelper.getSession(News_list.this) != null)
                            SessionHelper.putSession(News_list.this, intent);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }

                }
            }
        });
    }


    /**
     * A null list is ignored, and the isAdded check skips binding once the fragment is removed.
     * Any earlier adapter is replaced.
     */
    public final void bindAdapter(List<ModelNews.Response> news){
        if(news==null) return;
        if (isAdded()) {
            adapter = new AdapterNews( news,Glide.with(this) );
            recyclerView.setAdapter(adapter);
        }
    }


}
