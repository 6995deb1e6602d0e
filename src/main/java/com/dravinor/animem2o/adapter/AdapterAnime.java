package com.dravinor.animem2o.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import d.b.a.d.b.r;
import app.glide.l;
import app.glide.n;
import d.e.d.u;
import d.e.d.x;

import j.I;
import j.b_2;
import j.d_2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Adapter for the anime list.
 */
public class AdapterAnime extends RecyclerView.a_2 {
    public boolean loggedIn;
    public String authUser;
    public String authKey;
    public List<ModelAnime.Response> items;
    public WeakReference<n> requestManager;

    /**
     * Instantiates a new anime adapter.
     *
     * @param items          the items
     * @param requestManager the request manager
     * @param loggedIn       the logged in
     * @param authUser       the auth user
     * @param authKey        the auth key
     */
    public AdapterAnime(List<ModelAnime.Response> items, n requestManager, boolean loggedIn,
                        String authUser, String authKey) {
        this.items = items;
        // A weak reference, so the adapter does not keep the request manager alive.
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
        Map<String, String> data = new HashMap<>();
        data.put("args[0]", authUser);
        data.put("args[1]", authKey);
        data.put("args[2]", items.get(view.c()).getPost().getID());
        Toast.makeText(context, "جاري تنفيذ طلبك ...", Toast.LENGTH_SHORT).show();
        b_2<ResponseBody> call = ApiClient.getSystemService().love_anime("member", "Love_Anime", data);
        call.a(new d_2<ResponseBody>() {
            @Override
            public void a(b_2<ResponseBody> call, I<ResponseBody> response) {
                if (response.a() && response.b != null) {
                    try {
                        u json = new x().a(response.b.string());
                        String Error = json.e().a("Error").g();
                        String content = json.e().a("response").e().a("content").g();

                        if (Error.isEmpty() && content.equals("success")) {
                            String code = json.e().a("response").e().a("code").g();
                            if (code.equals("add_favorite")) {
                                view.favoriteIcon.setImageResource(R.drawable.ic_full_heart);
                                Toast.makeText(context, "تم إضافة الأنمي إلى المفضلات.", Toast.LENGTH_SHORT).show();
                            } else if (code.equals("remove_favorite")) {
                                view.favoriteIcon.setImageResource(R.drawable.ic_empty_heart);
                                Toast.makeText(context, "تم حذف الأنمي من المفضلات.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // When the server reports no error text but content is not "success",
                            // the generic message is shown instead of an empty toast.
                            if (Error.isEmpty()) {
                                Error = "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.";
                            }
                            Toast.makeText(context, Error, Toast.LENGTH_LONG).show();
                        }
                    } catch (IOException e) {
                        Toast.makeText(context, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();
                }
                view.favoriteButton.setEnabled(true);
                view.favoriteButton.setClickable(true);
            }

            @Override
            public void a(b_2<ResponseBody> call, Throwable t) {
                Toast.makeText(context, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();
                view.favoriteButton.setEnabled(true);
                view.favoriteButton.setClickable(true);
            }
        });
    }

    @Override
    public RecyclerView.x b(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext().getApplicationContext()).inflate(R.layout.item_animes, parent, false);
        final AnimeViewHolder holder = new AnimeViewHolder(view);
        holder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext().getApplicationContext(), Information.class);
                intent.putExtra("ID", String.valueOf(items.get(holder.c()).getPost().getID()));
                parent.getContext().startActivity(intent);
            }
        });
        holder.episodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext().getApplicationContext(), Episode.class);
                intent.putExtra("ID", String.valueOf(items.get(holder.c()).getMetaFields().getIdFirstEpisode()));
                parent.getContext().startActivity(intent);
            }
        });
        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so a second tap cannot start another toggle while one is running.
                // It is re-enabled at once on the login redirect, since no request is made.
                holder.favoriteButton.setEnabled(false);
                holder.favoriteButton.setClickable(false);
                if (loggedIn) {
                    toggleFavorite(parent.getContext(), holder);
                } else {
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
    public void b(RecyclerView.x holder, int position) {
        AnimeViewHolder view = (AnimeViewHolder) holder;
        requestManager.get()
                .asBitmap()
                .load_8(items.get(position).getMetaFields().getThumb())
                .encodeFormat(Bitmap.CompressFormat.PNG)
                .encodeQuality(100)
                .diskCacheStrategy(r.c)
                .skipMemoryCache(true)
                .placeholder(R.drawable.load)
                .into(view.thumbnail);
        String status = items.get(position).getMetaFields().getStatus();
        l request;
        // Only the second literal gets the done-all icon. The first literal and any other value
        // both use the loading icon.
        switch (status) {
            case "مستمر":
                request = requestManager.get().load_7(R.drawable.ic_icon_loading);
                break;
            case "منتهي":
                request = requestManager.get().load_7(R.drawable.ic_done_all_black_24dp);
                break;
            default:
                request = requestManager.get().load_7(R.drawable.ic_icon_loading);
                break;
        }
        request.into(view.statusIcon);
        view.title.setText(items.get(position).getPost().getPostTitle());
        view.status.setText(items.get(position).getMetaFields().getStatus());
        view.rating.setText(items.get(position).getMetaFields().getRatingGlobal());
        // A null flag leaves the icon as it already is.
        if (items.get(position).getMetaFields().getFavorited() != null) {
            if (items.get(position).getMetaFields().getFavorited()) {
                view.favoriteIcon.setImageResource(R.drawable.ic_full_heart);
            } else {
                view.favoriteIcon.setImageResource(R.drawable.ic_empty_heart);
            }
        }
    }

    @Override
    public void c(RecyclerView.x holder) {
        AnimeViewHolder view = (AnimeViewHolder) holder;
    }

    @Override
    public void a(RecyclerView recyclerView) {
        items.clear();
        items = null;
    }

    @Override
    public int a() {
        // items can be null after it has been cleared and dropped, and then the count is 0.
        return items != null ? items.size() : 0;
    }

    /**
     * Append items.
     *
     * @param items the items
     */
    public void appendItems(List<ModelAnime.Response> items) {
        // Appends into the list passed to the constructor, since it is stored by reference. It
        // passes the old size and the new total, so 10 existing items plus 5 new ones gives (10,
        // 15).
        int position = this.items.size();
        this.items.addAll(items);
        int itemCount = this.items.size();
        a.a(position, itemCount);
    }
}
