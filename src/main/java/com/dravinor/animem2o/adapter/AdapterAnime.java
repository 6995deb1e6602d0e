/*
 * Binds anime entries to list rows and lets each row open the entry's details, open its first
 * episode, or toggle it as a favourite. onCreateViewHolder wires click listeners once per row, and
 * they look up the item by the holder's current adapter position at click time, while
 * onBindViewHolder fills the row from the same items list. Favouriting disables the row's button,
 * then toggleFavorite posts the stored credentials with the post ID and re-enables it when the
 * call finishes. Images load through a Glide RequestManager held weakly, and the items list is
 * shared by reference with the caller and emptied when the adapter leaves its RecyclerView.
 */
package com.dravinor.animem2o.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.activity.Episode;
import com.dravinor.animem2o.activity.Information;
import com.dravinor.animem2o.activity.Login;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.model.ModelAnime;
import com.dravinor.animem2o.viewholder.AnimeViewHolder;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Adapter for the anime list.
 */
public class AdapterAnime extends RecyclerView.Adapter {
    /**
     * Decides whether the favourite button sends a request or opens the login screen; authUser and
     * authKey are sent with each toggle.
     */
    public boolean loggedIn;
    public String authUser;
    public String authKey;
    public List<ModelAnime.Response> items;
    /**
     * Held weakly so the adapter does not keep the RequestManager alive; each bind calls get() to
     * reach it.
     */
    public WeakReference<RequestManager> requestManager;

    /**
     * Instantiates a new anime adapter.
     *
     * @param items          the items
     * @param requestManager the request manager
     * @param loggedIn       the logged in
     * @param authUser       the auth user
     * @param authKey        the auth key
     */
    public AdapterAnime(List<ModelAnime.Response> items, RequestManager requestManager, boolean loggedIn,
                        String authUser, String authKey) {
        this.items = items;
        this.requestManager = new WeakReference<>(requestManager);
        this.loggedIn = loggedIn;
        this.authUser = authUser;
        this.authKey = authKey;
    }

    /**
     * Toggle favorite.
     *
     * @param context        the context
     * @param view           the view
     */
    public final void toggleFavorite(Context context, AnimeViewHolder view) {
        // The request carries positional form fields: user, key, then the post ID of the item at
        // the holder's position when the toggle starts.
        Map<String, String> data = new HashMap<>();
        data.put("args[0]", authUser);
        data.put("args[1]", authKey);
        data.put("args[2]", items.get(view.getAdapterPosition()).getPost().getID());
        Toast.makeText(context, "جاري تنفيذ طلبك ...", Toast.LENGTH_SHORT).show();
        Call<ResponseBody> call = ApiClient.getSystemService().love_anime("member", "Love_Anime", data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Success needs both an empty Error and content equal to "success"; the code field
                // then says which way the toggle went and picks the heart icon. A code other than
                // the two known ones changes nothing and shows no message.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JsonElement json = new JsonParser().parse(response.body().string());
                        String Error = json.getAsJsonObject().get("Error").getAsString();
                        String content = json.getAsJsonObject().get("response").getAsJsonObject().get("content").getAsString();

                        if (Error.isEmpty() && content.equals("success")) {
                            String code = json.getAsJsonObject().get("response").getAsJsonObject().get("code").getAsString();
                            if (code.equals("add_favorite")) {
                                view.favoriteIcon.setImageResource(R.drawable.ic_full_heart);
                                Toast.makeText(context, "تم إضافة الأنمي إلى المفضلات.", Toast.LENGTH_SHORT).show();
                            } else if (code.equals("remove_favorite")) {
                                view.favoriteIcon.setImageResource(R.drawable.ic_empty_heart);
                                Toast.makeText(context, "تم حذف الأنمي من المفضلات.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A failed result with an empty Error falls back to the generic
                            // message so the toast is never blank.
                            if (Error.isEmpty()) {
                                Error = "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.";
                            }
                            Toast.makeText(context, Error, Toast.LENGTH_LONG).show();
                        }
                    } catch (IOException e) {
                        // Reading the response body can throw IOException; that case shows the
                        // same generic message.
                        Toast.makeText(context, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();
                }
                // Re-enabled after the response is handled, pairing with the disable in the click
                // listener so one row has one request in flight at a time.
                view.favoriteButton.setEnabled(true);
                view.favoriteButton.setClickable(true);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(context, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();
                // A network failure re-enables the button as well, so the row can be tapped again.
                view.favoriteButton.setEnabled(true);
                view.favoriteButton.setClickable(true);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflated with the application context of the parent.
        View view = LayoutInflater.from(parent.getContext().getApplicationContext()).inflate(R.layout.item_animes, parent, false);
        final AnimeViewHolder holder = new AnimeViewHolder(view);
        // Listeners are set once per holder and read getAdapterPosition at click time, so they
        // follow whichever item the recycled row currently shows.
        holder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext().getApplicationContext(), Information.class);
                // Information receives the post ID as a String extra named ID.
                intent.putExtra("ID", String.valueOf(items.get(holder.getAdapterPosition()).getPost().getID()));
                parent.getContext().startActivity(intent);
            }
        });
        holder.episodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext().getApplicationContext(), Episode.class);
                // Episode receives the first-episode ID from the meta fields, not the post ID.
                intent.putExtra("ID", String.valueOf(items.get(holder.getAdapterPosition()).getMetaFields().getIdFirstEpisode()));
                parent.getContext().startActivity(intent);
            }
        });
        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so repeat taps are ignored while a request runs.
                holder.favoriteButton.setEnabled(false);
                holder.favoriteButton.setClickable(false);
                if (loggedIn) {
                    toggleFavorite(parent.getContext(), holder);
                } else {
                    // When not logged in, opens the login screen instead and re-enables at once,
                    // since no request is pending.
                    Intent intent = new Intent(parent.getContext().getApplicationContext(), Login.class);
                    parent.getContext().startActivity(intent);
                    holder.favoriteButton.setEnabled(true);
                    holder.favoriteButton.setClickable(true);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AnimeViewHolder view = (AnimeViewHolder) holder;
        // The thumbnail loads as a bitmap that bypasses the memory cache and keeps the downloaded
        // source data in the disk cache, showing the load drawable until it arrives.
        requestManager.get()
                .asBitmap()
                .load(items.get(position).getMetaFields().getThumb())
                .encodeFormat(Bitmap.CompressFormat.PNG)
                .encodeQuality(100)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .skipMemoryCache(true)
                .placeholder(R.drawable.load)
                .into(view.thumbnail);
        String status = items.get(position).getMetaFields().getStatus();
        RequestBuilder<Drawable> request;
        // Two known status strings pick the icon; any other value gets the same icon as the first
        // case.
        switch (status) {
            case "مستمر":
                request = requestManager.get().load(R.drawable.ic_icon_loading);
                break;
            case "منتهي":
                request = requestManager.get().load(R.drawable.ic_done_all_black_24dp);
                break;
            default:
                request = requestManager.get().load(R.drawable.ic_icon_loading);
                break;
        }
        request.into(view.statusIcon);
        view.title.setText(items.get(position).getPost().getPostTitle());
        view.status.setText(items.get(position).getMetaFields().getStatus());
        view.rating.setText(items.get(position).getMetaFields().getRatingGlobal());
        // Favorited is a Boolean that may be null; when it is, the heart icon is left as it was.
        if (items.get(position).getMetaFields().getFavorited() != null) {
            if (items.get(position).getMetaFields().getFavorited()) {
                view.favoriteIcon.setImageResource(R.drawable.ic_full_heart);
            } else {
                view.favoriteIcon.setImageResource(R.drawable.ic_empty_heart);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        AnimeViewHolder view = (AnimeViewHolder) holder;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Also empties the list passed to the constructor, since it is the same object; afterwards
        // getItemCount reports 0.
        items.clear();
        items = null;
    }

    @Override
    public int getItemCount() {
        // Checks for null because onDetachedFromRecyclerView sets items to null.
        return items != null ? items.size() : 0;
    }

    /**
     * Append items.
     *
     * @param items the items
     */
    public void appendItems(List<ModelAnime.Response> items) {
        // Appends into the list passed to the constructor, since it is stored by reference. It
        // passes the old size and the count added, so 10 existing items plus 5 new ones gives (10,
        // 5).
        int position = this.items.size();
        this.items.addAll(items);
        int itemCount = this.items.size();
        notifyItemRangeInserted(position, itemCount - position);
    }
}
