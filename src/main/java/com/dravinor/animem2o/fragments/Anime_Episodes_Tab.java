/*
 * Shows an anime's episodes, fetched once from a remote service. The user can filter them by
 * episode number and flip their order, and they are added 20 at a time as the scroll view reaches
 * its bottom. onCreateView binds the views only when anime was set beforehand. onResume then
 * installs the listeners, loads an ad and sends the request, guarded by dataRequested. The
 * response, reloadEpisodes and filterEpisodes each rebuild filteredEpisodes from allEpisodes and
 * put a fresh adapter over its first page, sharing pageStart, pageEnd and loadingMore with the
 * scroll listener that appends later pages.
 */
package com.dravinor.animem2o.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.activity.Connectivity_Error;
import com.dravinor.animem2o.activity.Data_Error;
import com.dravinor.animem2o.activity.Information;
import com.dravinor.animem2o.adapter.AdapterListInfoEpisode;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.helpers.CustomEditText;
import com.dravinor.animem2o.helpers.CustomTextView;
import com.dravinor.animem2o.model.ModelAnime;
import com.dravinor.animem2o.model.ModelEpisode;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import com.bumptech.glide.Glide;

import app.common.session.helper.SessionHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Anime_Episodes_Tab extends Fragment {

    //RecycleView
    public AdapterListInfoEpisode adapter;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public NestedScrollView scrollView;
    /**
     * Every episode as received, in the current order; reloadEpisodes reverses this list in place,
     * so its order is the sort state, and it stays null until the response arrives, which is what
     * the click and search guards test.
     */
    public List<ModelEpisode.Response> allEpisodes;
    /**
     * The subset of allEpisodes matching searchQuery, replaced by a new list on each search, sort
     * or response; the adapter starts with its first page and the scroll listener copies later
     * pages out of it.
     */
    public List<ModelEpisode.Response> filteredEpisodes;
    /**
     * Request body: "args[0]" carries the anime's post ID and "args[1]" the order asked of the
     * server, both filled in onResume.
     */
    public Map<String, String> requestArgs = new HashMap<>();

    //paginacion
    public int pageStart;
    /**
     * pageStart to pageEnd is the half-open slice of filteredEpisodes that the next
     * bottom-of-scroll event appends; after a page is built, pageStart sits at the first episode
     * not yet shown and pageEnd at most 20 past it.
     */
    public int pageEnd;

    //Other
    public ModelAnime.Response anime;
    public CustomEditText searchView;
    public String searchQuery = "";
    /**
     * Set by the first onResume that passes its checks, so later resumes neither add second
     * listeners nor send the request again.
     */
    public boolean dataRequested = false;
    /**
     * True from the moment a bottom-of-scroll event is handled until the adapter's observer
     * reports a change, so resting at the bottom does not append several pages at once.
     */
    public boolean loadingMore = false;
    public RelativeLayout progressBar;
    public AdView adView;
    public CustomTextView episodesCountText;

    //episode order
    public ImageView sortDescending;
    public RadioButton radioDesc;
    public ImageView sortAscending;
    public RadioButton radioAsc;
    /**
     * Tints for the two sort icons: red marks the chosen order, grey the other.
     */
    public int colorRed;
    public int colorGrey;

    public Anime_Episodes_Tab() {
        // constructor gratuito requerido
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Variables
        View v = inflater.inflate(R.layout.fragment_anime__episodes__tab, container, false);

        //anime obligatorio
        if (anime == null) return v;

        //campos
        sortDescending = v.findViewById(R.id.sort_descending);
        radioDesc = v.findViewById(R.id.radio_desc);

        sortAscending = v.findViewById(R.id.sort_ascending);
        radioAsc = v.findViewById(R.id.radio_asc);

        progressBar = v.findViewById(R.id.progressBar);
        searchView = v.findViewById(R.id.search_episodes);
        recyclerView = v.findViewById(R.id.anime_info_all_episodes);
        scrollView =  v.findViewById(R.id.scroll_my_fragment);
        adView = v.findViewById(R.id.adView);
        episodesCountText = v.findViewById(R.id.anime_episodes);

        //layout manager
        layoutManager = new LinearLayoutManager(container.getContext().getApplicationContext());

        //init colors
        colorRed = ContextCompat.getColor(container.getContext().getApplicationContext(), R.color.minColorRed);
        colorGrey = ContextCompat.getColor(container.getContext().getApplicationContext(), R.color.grey);

        return v;

    }

    @Override
    public void onDetach() {
        super.onDetach();

        //limpiar recycler view
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        //limpiar adapter
        if (adapter != null) {
            adapter = null;
        }

        //limpiar all episodes
        if (allEpisodes != null) {
            allEpisodes.clear();
            allEpisodes = null;
        }

        //limpiar filtered episodes
        if (filteredEpisodes != null) {
            filteredEpisodes.clear();
            filteredEpisodes = null;
        }

        //limpiar layout manager
        if (layoutManager != null) {
            layoutManager.removeAllViews();
            layoutManager = null;
        }

        //limpiar request args episodes
        if (requestArgs != null) {
            requestArgs.clear();
            requestArgs = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //evitar cambios en view
        if (anime == null || recyclerView == null || progressBar == null || dataRequested) return;
        //prevenir ciclos al cargar el fragment
        dataRequested = true;
        //progressbar init
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        //petition to get the data
        requestArgs.put("args[0]", anime.getPost().getID());
        // The server is asked for descending order, which is why the descending icon starts red
        // and why the sort listeners only need to reverse the list.
        requestArgs.put("args[1]", "DESC");
        //orden por defecto
        sortDescending.setColorFilter(colorRed, android.graphics.PorterDuff.Mode.SRC_ATOP);
        sortAscending.setColorFilter(colorGrey, android.graphics.PorterDuff.Mode.SRC_ATOP);
        //listener para ordenar episodios en desc
        sortDescending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //evitar cliques multiples
                if (radioDesc.isChecked()){
                    return;
                }
                // Before the episodes arrive there is nothing to reorder, so the order stays.
                if (allEpisodes == null) return;
                radioDesc.setChecked(true);
                radioAsc.setChecked(false);
                sortDescending.setColorFilter(colorRed, android.graphics.PorterDuff.Mode.SRC_ATOP);
                sortAscending.setColorFilter(colorGrey, android.graphics.PorterDuff.Mode.SRC_ATOP);
                //recargar episodios
                reloadEpisodes();
            }
        });
        //listener para ordenar episodios en asc
        sortAscending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //evitar cliques multiples
                if (radioAsc.isChecked()){
                    return;
                }
                // Before the episodes arrive there is nothing to reorder, so the order stays.
                if (allEpisodes == null) return;
                radioAsc.setChecked(true);
                radioDesc.setChecked(false);
                sortAscending.setColorFilter(colorRed, android.graphics.PorterDuff.Mode.SRC_ATOP);
                sortDescending.setColorFilter(colorGrey, android.graphics.PorterDuff.Mode.SRC_ATOP);
                //recargar episodios
                reloadEpisodes();
            }
        });
        //listener para search view
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke reruns the filter over the whole of allEpisodes, discarding the
                // previous filtered list and adapter.
                searchQuery = s.toString();
                //filtrar episodios
                filterEpisodes();
            }
        });
        //recycleview
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        //añadir scroll listener
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // if (diff == 0), the scroll is in the bottom
                int diff = (scrollY - (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()));
                if (diff == 0 && !loadingMore && adapter != null) {
                    loadingMore = true;
                    // Pages are appended only while the adapter holds fewer items than
                    // filteredEpisodes.
                    if (filteredEpisodes.size() > adapter.getItemCount()) {
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        // With 45 episodes the first build leaves pageStart 20 and pageEnd 40;
                        // this event appends indexes 20 to 39, and a second event appends 40 to
                        // 44.
                        List<ModelEpisode.Response> listUpdate = filteredEpisodes.subList(pageStart, pageEnd);
                        adapter.episodes.addAll(listUpdate);
                        adapter.notifyDataSetChanged();
                        pageStart = pageEnd;
                        // Advances by a full page of 20 or by whatever remains, so pageEnd never
                        // passes filteredEpisodes.size(); in the 45-episode case it goes from 40
                        // to 45.
                        pageEnd += (filteredEpisodes.size() - pageEnd < 20) ? filteredEpisodes.size() - pageEnd : 20;
                    }
                }
            }
        });
        //anuncios
        try {
            // A missing or incompatible ads library shows up as a VerifyError or
            // NoClassDefFoundError; catching them lets the episode request below still go out.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (VerifyError | NoClassDefFoundError e) {
            e.printStackTrace();
        }
        //servidor
        ApiClient.getService().getOvasAndEpisodesByAnime("video", "getOvasAndEpisodesByAnime", requestArgs)
                .enqueue(new Callback<ModelEpisode>() {
                    @Override
                    public void onResponse(Call<ModelEpisode> call, Response<ModelEpisode> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // Shows the anime's stored episode count against the number of
                            // episodes that came back, for example "24/12".
                            episodesCountText.setText((anime.getPost().getAnimeEpisodes() + "/" + response.body().getResponse().size()));
                            allEpisodes = response.body().getResponse();
                            //List
                            filteredEpisodes = new ArrayList<>();
                            filteredEpisodes.addAll(allEpisodes);
                            //pageio
                            pageStart = 0;
                            pageEnd = (filteredEpisodes.size() >= 20) ? 20 : filteredEpisodes.size();
                            // The episode lists are kept even without an activity, but no adapter
                            // is built, since Glide.with needs the fragment attached.
                            if (getActivity() == null) return;
                            // First page: with 45 episodes pageEnd is 20, so the adapter gets
                            // indexes 0 to 19; when it counts those 20, pageStart moves to 20 and
                            // pageEnd to 40.
                            adapter = new AdapterListInfoEpisode(filteredEpisodes.subList(pageStart, pageEnd), Glide.with(Anime_Episodes_Tab.this));
                            registerEmptyObserver();
                            pageStart = pageEnd;
                            pageEnd += (filteredEpisodes.size()- adapter.getItemCount() < 20) ? filteredEpisodes.size() - adapter.getItemCount() : 20;
                            recyclerView.setAdapter(adapter);
                            recyclerView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        } else {
                            // onDetach drops recyclerView; an answer after that has no view to restore.
                            if (recyclerView == null) return;
                            //cambios en view
                            recyclerView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            //view de error
                            if (getActivity() == null) return;
                            if (getActivity().isDestroyed() || isDetached()) return;
                            Intent intent = new Intent(getActivity().getApplicationContext(), Data_Error.class);
                            // The error screen is told which activity the user came from, the
                            // current session goes with it when one exists, and the current
                            // activity is finished after starting it.
                            intent.putExtra("activity", Information.class.getName());
                            if (SessionHelper.getSession(Anime_Episodes_Tab.this) != null) {
                                SessionHelper.putSession(Anime_Episodes_Tab.this, intent);
                            }
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<ModelEpisode> call, Throwable t) {
                        // onDetach drops recyclerView; an answer after that has no view to restore.
                        if (recyclerView == null) return;
                        //cambios en view
                        recyclerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        //view de error
                        if (getActivity() == null) return;
                        // An IOException means no usable answer came over the network, so the
                        // connectivity screen is shown; other failures go to the data-error screen
                        // unless the call was cancelled, in which case only the view is restored.
                        if (t instanceof IOException) {
                            Intent intent = new Intent(getActivity(), Connectivity_Error.class);
                            intent.putExtra("activity", Information.class.getName());
                            if (SessionHelper.getSession(Anime_Episodes_Tab.this) != null) {
                                SessionHelper.putSession(Anime_Episodes_Tab.this, intent);
                            }
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        } else if (!call.isCanceled()) {
                            if (getActivity().isDestroyed() || isDetached()) return;
                            Intent intent = new Intent(getActivity(), Data_Error.class);
                            intent.putExtra("activity", Information.class.getName());
                            if (SessionHelper.getSession(Anime_Episodes_Tab.this) != null) {
                                SessionHelper.putSession(Anime_Episodes_Tab.this, intent);
                            }
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                });
    }

    /**
     * Ends a page append: the scroll listener hides the list and calls notifyDataSetChanged, which
     * reaches onChanged here to show the list again and clear loadingMore. It must run on each new
     * adapter, and adapter, recyclerView and progressBar must be non-null.
     */
    public final void registerEmptyObserver() {
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                loadingMore = false;
            }
        });
    }

    /**
     * Flips the order by reversing allEpisodes in place, then refilters and rebuilds paging as
     * filterEpisodes does, so an active search survives the reorder and the list starts again from
     * its first page.
     */
    public final void reloadEpisodes(){
        try {
            //cambios en view
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            //sort
            Collections.reverse(allEpisodes);
            //List
            filteredEpisodes = new ArrayList<>();
            if (searchQuery.isEmpty()){
                filteredEpisodes.addAll(allEpisodes);
            } else{
                for (ModelEpisode.Response item : allEpisodes) {
                    // Case-insensitive substring match on the episode number, so a query of "1"
                    // keeps episodes 1, 10 and 21.
                    boolean found = item.getMetaFields().getEpisodeNumber().toLowerCase().contains(searchQuery.toLowerCase());
                    if (found) {
                        filteredEpisodes.add(item);
                    }
                }
            }
            //pageo
            pageStart = 0;
            pageEnd = (filteredEpisodes.size() >= 20) ? 20 : filteredEpisodes.size();
            loadingMore = false;
            adapter = new AdapterListInfoEpisode(filteredEpisodes.subList(pageStart, pageEnd), Glide.with(this));
            registerEmptyObserver();
            pageStart = pageEnd;
            pageEnd += (filteredEpisodes.size() - adapter.getItemCount() < 20) ? filteredEpisodes.size() - adapter.getItemCount() : 20;
            recyclerView.setAdapter(adapter);
            //cambios en view
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds filteredEpisodes from allEpisodes in its current order, so the chosen sort is kept,
     * and resets paging and loadingMore on a new adapter; an empty query restores every episode,
     * and nothing happens before the response.
     */
    private void filterEpisodes(){
        if (allEpisodes == null) return;
        //cambios en view
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        //filtrar
        filteredEpisodes = new ArrayList<>();
        if (searchQuery.isEmpty()){
            filteredEpisodes.addAll(allEpisodes);
        } else{
            for (ModelEpisode.Response item : allEpisodes) {
                boolean found = item.getMetaFields().getEpisodeNumber().toLowerCase().contains(searchQuery.toLowerCase());
                if (found) {
                    filteredEpisodes.add(item);
                }
            }
        }
        //pageo
        pageStart = 0;
        // A search with no match gives pageEnd 0, so the adapter starts over an empty slice.
        pageEnd = (filteredEpisodes.size() >= 20) ? 20 : filteredEpisodes.size();
        loadingMore = false;
        adapter = new AdapterListInfoEpisode(filteredEpisodes.subList(pageStart, pageEnd), Glide.with(this));
        registerEmptyObserver();
        pageStart = pageEnd;
        pageEnd += (filteredEpisodes.size() - adapter.getItemCount() < 20) ? filteredEpisodes.size() - adapter.getItemCount() : 20;
        recyclerView.setAdapter(adapter);
        //cambios en view
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

}
