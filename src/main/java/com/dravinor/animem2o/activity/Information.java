/*
 * Shows one anime's details, fetched by the id in the "ID" extra, and lets a logged-in member rate
 * it, favorite it, report it or mark it done. onCreate builds the views and two reusable dialogs,
 * then enqueues the data request. Its callback stores the first result in animeResponse, fills
 * either a tabbed pager or a single info fragment, and then calls bindAnimeInfo to fill the
 * header. The menu handlers and the done button each send a map of user id, token and anime id to
 * the member service and parse a JSON reply holding an "Error" string and a "response" object with
 * "content" and "code". A lost connection and most failed data requests open an error screen and
 * finish this one.
 */
package com.dravinor.animem2o.activity;

import androidx.core.content.res.ResourcesCompat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dravinor.animem2o.MyApplication;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.adapter.InformationTabsAdapter;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.fragments.Anime_Info_Tab;
import com.dravinor.animem2o.helpers.CheckVersion2;
import com.dravinor.animem2o.helpers.ConnectivityReceiver;
import com.dravinor.animem2o.helpers.CustomMaterialButton;
import com.dravinor.animem2o.helpers.CustomTextView;
import com.dravinor.animem2o.helpers.FontCache;
import com.dravinor.animem2o.model.ModelAnime;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import generated.outline.support.extras.IntentExtras;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Registers itself with the application as the connectivity listener in onCreate, so a drop in
 * connection reaches onNetworkConnectionChanged for as long as this screen is the one registered.
 */
public class Information extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener
{
    /**
     * Assigned in onCreate only after the done button's listener is attached. It is read by every
     * member action to get the login flag, the user id (default -1) and the token (default "").
     */
    public SharedPreferences preferences;
    /**
     * Stays null until onCreateOptionsMenu runs. bindAnimeInfo updates the star and heart icons
     * only when it is already set.
     */
    public Menu optionsMenu = null;
    // the dialog listeners are attached only once
    public boolean ratingListenersSet = false;
    public boolean rapportListenersSet = false;

    /**
     * Both dialogs are built once in onCreate and reused on every tap, so their views keep the
     * state left by the last use.
     */
    public AlertDialog ratingDialog;
    public AlertDialog rapportDialog;
    /**
     * Null until the first successful data response. The rating and report handlers return early
     * while it is null.
     */
    public ModelAnime.Response animeResponse;

    /**
     * Taken from the "ID" extra and sent as args[2] in every member request. It can be null when
     * extras exist but carry no "ID".
     */
    public String animeId;
    /**
     * viewPager and tabLayout are nulled in onDestroy, so late callbacks must check them before
     * use.
     */
    public ViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * Shown only for posts whose type is not "animes", as the container for the single info
     * fragment.
     */
    public FrameLayout fragmentLayout;
    /**
     * progressLayout and scrollLayout are toggled as a pair: loading shows the first and hides the
     * second, and completion or failure reverses them.
     */
    public RelativeLayout progressLayout;
    public CoordinatorLayout scrollLayout;
    public CustomMaterialButton doneButton;

    /**
     * Order matters here: preferences must be assigned before the request below reads the login
     * flag. The done button's listener only reads preferences later, on a click.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent mIntent = getIntent();

        // Without extras there is no id to load, so the screen closes before any layout is set or
        // any request is made.
        if (mIntent.getExtras() == null)
        {
            onBackPressed();
            return;
        }

        animeId = mIntent.getStringExtra("ID");
        // Attaches the anime id to crash reports so that a crash on this screen can be matched to
        // the post being shown.
        Crashlytics.setString("InformationId", animeId);

        setContentView(R.layout.activity_information);
        // Opened without Launcher (from a notification), the screen runs the version check itself.
        CheckVersion2.startOnce(this);

        MyApplication.instance.setConnectivityListener(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        viewPager = findViewById(R.id.view_pager_layout_information);
        tabLayout = findViewById(R.id.tab_layout_information);
        fragmentLayout = findViewById(R.id.fragment_layout_list);

        progressLayout = findViewById(R.id.progressBar);
        scrollLayout = findViewById(R.id.scroll_info);

        doneButton = findViewById(R.id.add_to_done);
        // Login is checked on each click rather than once. A guest is sent to Login and this
        // screen finishes, so the anime has to be reopened afterwards.
        doneButton.setOnClickListener(v ->
        {
            if (preferences.getBoolean(Login.loginStateKey, false))
            {
                sendDoneRequest();
            }
            else
            {
                startActivity(new Intent(Information.this, Login.class));
                finish();
            }
        });

        MaterialAlertDialogBuilder ratingBuilder = new MaterialAlertDialogBuilder(this, R.style.DialogEpisodeHelp);
        ratingBuilder.setView(R.layout.rating_anime);
        // Neither dialog can be dismissed by tapping outside or pressing back. The only way out is
        // the cancel buttons or a completed request.
        ratingBuilder.setCancelable(false);

        ratingDialog = ratingBuilder.create();

        MaterialAlertDialogBuilder rapportBuilder = new MaterialAlertDialogBuilder(this, R.style.DialogEpisodeHelp);
        rapportBuilder.setView(R.layout.rapport_anime);
        rapportBuilder.setCancelable(false);

        rapportDialog = rapportBuilder.create();

        // The default preferences file, which is where the Login keys read throughout this class
        // are expected to live.
        preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);

        progressLayout.setVisibility(View.VISIBLE);
        scrollLayout.setVisibility(View.GONE);

        // A logged-in member's request also carries the user id, so the reply's meta fields can
        // include per-user state such as my rating, favorite, done and reported. A guest gets the
        // three-argument form.
        Call<ModelAnime> call = (preferences.getBoolean(Login.loginStateKey, false))
                ? ApiClient.getService().getAnime("information", "getAnime",
                animeId,
                String.valueOf(preferences.getInt(Login.useridLoginKey, -1)))
                : ApiClient.getService().getAnime("information", "getAnime", animeId);

        call.enqueue(new Callback<ModelAnime>()
        {
            @Override
            public void onResponse(Call<ModelAnime> call, Response<ModelAnime> response)
            {
                if (response.isSuccessful() && response.body() != null)
                {
                    // A reply that arrives after onDestroy finds these fields null and is dropped
                    // before anything touches the views.
                    if (viewPager == null || tabLayout == null)
                    {
                        return;
                    }

                    // Only the first element of the response list is used.
                    animeResponse = response.body().getResponse().get(0);

                    // The post type picks the layout. "animes" gets the tabbed pager, and any
                    // other type gets the single info fragment inside fragmentLayout.
                    if (animeResponse.getPost().getAnimeType().equals("animes"))
                    {
                        viewPager.setVisibility(View.VISIBLE);
                        tabLayout.setVisibility(View.VISIBLE);

                        setupTabViewPager();
                    }
                    else
                    {
                        fragmentLayout.setVisibility(View.VISIBLE);
                        // The fragment receives the loading and content layouts. On this path the
                        // activity itself does not toggle them.
                        showInfoFragment();
                    }

                    bindAnimeInfo();
                }
                else
                {
                    // A reply with an error status or an empty body shows the content area, then
                    // hands off to the data error screen.
                    scrollLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);

                    if (!isDestroyed())
                    {
                        Intent mIntent = new Intent(getApplicationContext(), Data_Error.class);
                        // The error screen receives this activity's name under "activity" along
                        // with a copy of the original extras.
                        IntentExtras.putActivityName(Information.this, mIntent, "activity");
                        if (getIntent().getExtras() != null)
                        {
                            IntentExtras.copyExtras(Information.this, mIntent);
                        }
                        startActivity(mIntent);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ModelAnime> call, Throwable t)
            {
                scrollLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);

                // Retrofit reports network-level failures as IOException, and these go to the
                // connectivity error screen. Any other throwable, such as a failure to convert the
                // body, goes to the data error screen.
                if (t instanceof IOException)
                {
                    Intent mIntent = new Intent(getApplicationContext(), Connectivity_Error.class);
                    IntentExtras.putActivityName(Information.this, mIntent, "activity");
                    if (getIntent().getExtras() != null)
                    {
                        IntentExtras.copyExtras(Information.this, mIntent);
                    }
                    startActivity(mIntent);
                    finish();
                }
                else
                {
                    // A canceled call is not treated as an error, so the screen stays as it is.
                    if (!call.isCanceled())
                    {
                        if (!isDestroyed())
                        {
                            Intent mIntent = new Intent(getApplicationContext(), Data_Error.class);
                            IntentExtras.putActivityName(Information.this, mIntent, "activity");
                            if (getIntent().getExtras() != null)
                            {
                                IntentExtras.copyExtras(Information.this, mIntent);
                            }
                            startActivity(mIntent);
                            finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Toggles the anime in the member's finished list. The button is disabled for the whole
     * request so repeated taps cannot send overlapping toggles, and both callbacks enable it
     * again.
     */
    private void sendDoneRequest()
    {
        doneButton.setEnabled(false);
        doneButton.setClickable(false);

        Map<String, String> map = new HashMap<>();
        map.put("args[0]", String.valueOf(preferences.getInt(Login.useridLoginKey, -1)));
        map.put("args[1]", preferences.getString(Login.tokenLoginKey, ""));
        map.put("args[2]", animeId);

        // The same progress toast appears before every member request in this class.
        Toast.makeText(Information.this, "جاري تنفيذ طلبك ...",
                Toast.LENGTH_SHORT).show();

        Call<ResponseBody> call = ApiClient.getSystemService().done_anime("member", "Done_Anime",
                map);

        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                if (response.isSuccessful() && response.body() != null)
                {
                    try
                    {
                        JsonElement json = new JsonParser().parse(response.body().string());
                        String error = json.getAsJsonObject().get("Error").getAsString();

                        String content =
                                json.getAsJsonObject().get("response").getAsJsonObject().get("content").getAsString();

                        // Success requires an empty "Error" and a content of "success". Only then
                        // does "code" say which way the toggle went.
                        if (error.isEmpty() && content.equals("success"))
                        {
                            String message = json.getAsJsonObject().get("response").getAsJsonObject().get("code").getAsString();
                            // add_anime_done paints the button green and remove_anime_done makes
                            // it transparent, matching the colours bindAnimeInfo picks from the
                            // done flag. Any other code on success changes nothing.
                            if (message.equals("add_anime_done"))
                            {
                                doneButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.green, null));
                                Toast.makeText(Information.this, "تم إضافة الأنمي إلى قائمة الأنميات المنتهية.",
                                        Toast.LENGTH_SHORT).show();
                            }
                            else if (message.equals("remove_anime_done"))
                            {
                                doneButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.transparent, null));
                                Toast.makeText(Information.this, "تم حذف الأنمي من قائمة الأنميات المنتهية.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            // A non-empty server error text is shown as it is. An empty one with a
                            // non-success content falls back to the generic failure text used
                            // across this class.
                            String errorMessage = error.isEmpty() ?
                                    "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا." : error;

                            Toast.makeText(Information.this, errorMessage,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (IOException e)
                    {
                        Toast.makeText(Information.this, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.",
                                Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(Information.this, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.",
                            Toast.LENGTH_LONG).show();
                }
                doneButton.setEnabled(true);
                doneButton.setClickable(true);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                Toast.makeText(Information.this, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.",
                        Toast.LENGTH_LONG).show();
                doneButton.setEnabled(true);
                doneButton.setClickable(true);
            }
        });
    }

    /**
     * Used for non-"animes" posts. It replaces whatever is in fragment_layout_list with a fresh
     * Anime_Info_Tab bound to the stored response.
     */
    private void showInfoFragment()
    {
        Anime_Info_Tab infoTab = new Anime_Info_Tab();
        infoTab.setResponse(animeResponse);
        infoTab.loadingLayout = progressLayout;
        infoTab.contentLayout = scrollLayout;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_layout_list, infoTab);
        // The transaction goes on the back stack. onBackPressed still calls finish, so a back
        // press closes the screen even after the fragment manager pops this entry.
        transaction.addToBackStack(null);
        // The data callback can arrive after the activity's state has been saved.
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit would throw in
        // that case.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Builds the tabs from the stored response. It must run after animeResponse is set and before
     * bindAnimeInfo, and it is the step that swaps the loader for the content on this path.
     */
    public final void setupTabViewPager()
    {
        InformationTabsAdapter mSectionsPagerAdapter = new InformationTabsAdapter(
                getSupportFragmentManager(), animeResponse);

        viewPager.setAdapter(mSectionsPagerAdapter);
        // Keeps one page on each side of the current one alive, so with three tabs a swipe from
        // the first tab to the second does not recreate the second.
        viewPager.setOffscreenPageLimit(1);

        // setupWithViewPager creates the tab views from the adapter's titles, so the font pass
        // below has to come after it.
        tabLayout.setupWithViewPager(viewPager);

        Typeface typeface = FontCache.get("fonts/jf_flat_1.ttf", this);
        // The TabLayout's first child is the strip that holds one view per tab. Each tab view's
        // TextView children get the cached font: with four tabs of one label each, four TextViews
        // are changed.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++)
        {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++)
            {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView)
                {
                    ((TextView) tabViewChild).setTypeface(typeface);
                }
            }
        }

        scrollLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Only a lost connection is handled. Regaining it does nothing here.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected)
    {
        if (!isConnected)
        {
            Intent mIntent = new Intent(getApplicationContext(), Connectivity_Error.class);
            // Sets the caller name directly under the "activity" key, the same key the request
            // callbacks pass to IntentExtras.putActivityName.
            mIntent.putExtra("activity", Information.class.getName());
            if (getIntent().getExtras() != null)
            {
                IntentExtras.copyExtras(Information.this, mIntent);
            }
            startActivity(mIntent);
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // The dispatcher gives registered callbacks, such as the fragment back stack, a chance to
        // act. The finish call after it makes sure the screen always closes.
        getOnBackPressedDispatcher().onBackPressed();
        finish();
    }

    /**
     * Fills the header from animeResponse and sets the done colour and menu icons from the
     * member's flags. It runs after the pager or fragment has been set up.
     */
    private void bindAnimeInfo()
    {
        ImageView animePreview = findViewById(R.id.information_post_bg);

        // Glide refuses to start a load for a destroyed activity, so everything here, including
        // the text and icons, is skipped once the activity is gone.
        if (!isDestroyed())
        {
            // The wallpaper is decoded at 600x400, cached on disk as the original downloaded data,
            // and kept out of the memory cache. The loading drawable is shown until it is ready.
            Glide.with(Information.this)
                    .asBitmap()
                    .load(animeResponse.getPost().getPostWallpaper())
                    .encodeFormat(Bitmap.CompressFormat.PNG)
                    .encodeQuality(100)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .skipMemoryCache(true)
                    .override(600, 400)
                    .placeholder(R.drawable.load)
                    .into(animePreview);

            ((CustomTextView) findViewById(R.id.anim_info_title)).setText(animeResponse.getPost().getPostTitle());
            ((CustomTextView) findViewById(R.id.anim_info_author)).setText(animeResponse.getPost().getPostAuthor());

            ((CustomTextView) findViewById(R.id.level_global_top_info)).setText(animeResponse.getMetaFields().getRankGlobal());
            ((CustomTextView) findViewById(R.id.stars_global_top_info)).setText(animeResponse.getMetaFields().getRatingGlobal());

            // Watch opens the Episode screen on the post's first episode, passing its id under the
            // same "ID" key this screen reads.
            findViewById(R.id.anim_info_watch).setOnClickListener(v ->
            {
                Intent mIntent = new Intent(getApplicationContext(), Episode.class);
                mIntent.putExtra("ID", animeResponse.getMetaFields().getIdFirstEpisode());
                startActivity(mIntent);
            });

            // The colours match the ones sendDoneRequest applies, so the button looks the same
            // whether the state came from this load or from a later toggle.
            if (animeResponse.getMetaFields().getAnime_done())
            {
                doneButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.green, null));
            }
            else
            {
                doneButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.transparent, null));
            }

            // If the menu is created after this runs, the icons keep whatever the menu resource
            // defines, because onCreateOptionsMenu does not set them.
            if (optionsMenu != null)
            {
                MenuItem stars = optionsMenu.findItem(R.id.anime_rating);

                // Any rating above 0 counts as rated. For example, my rating 7 shows a full star
                // and 0 shows an empty one.
                if (animeResponse.getMetaFields().getMy_rating() > 0)
                {
                    stars.setIcon(R.drawable.ic_full_star);
                }
                else
                {
                    stars.setIcon(R.drawable.ic_empty_star);
                }

                MenuItem favorite = optionsMenu.findItem(R.id.anime_favorite);
                if (animeResponse.getMetaFields().getFavorited())
                {
                    favorite.setIcon(R.drawable.ic_full_heart);
                }
                else
                {
                    favorite.setIcon(R.drawable.ic_empty_heart);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.option_information_menu, menu);
        // The reference is kept so bindAnimeInfo can change the star and heart icons once data
        // arrives.
        optionsMenu = menu;
        return true;
    }

    /**
     * The rating, favorite and report items all read animeResponse, and rating and report touch
     * its meta fields. The data request must therefore have succeeded before these handlers run.
     * A member's rating or report tap while it is still loading does nothing.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        if (id == R.id.anime_rating)
        {
            // Guests tapping rate, favorite or report are sent to Login and this screen finishes.
            if (preferences.getBoolean(Login.loginStateKey, false))
            {
                if (animeResponse == null) return true;
                // show() comes before the lookups so that the dialog's layout has been installed
                // and findViewById can find its views.
                ratingDialog.show();
                if (!ratingListenersSet)
                {
                    IndicatorSeekBar seekBar = ratingDialog.findViewById(R.id.IndicatorSeekBar);
                    TextView value_label = ratingDialog.findViewById(R.id.ratingseekbar);
                    MaterialButton button = ratingDialog.findViewById(R.id.save_rating);
                    MaterialButton button1 = ratingDialog.findViewById(R.id.cancel_rating);

                    // If any view is missing, nothing is wired and ratingListenersSet stays false,
                    // so the next tap tries again.
                    if (seekBar != null && value_label != null && button != null && button1 != null)
                    {
                        // The seek bar starts from the stored rating only at this first wiring.
                        // Later openings of the reused dialog keep the last position the user
                        // left.
                        seekBar.setProgress(animeResponse.getMetaFields().getMy_rating());

                        value_label.setText(String.valueOf(animeResponse.getMetaFields().getMy_rating()));

                        seekBar.setOnSeekChangeListener(new OnSeekChangeListener()
                        {
                            @Override
                            public void onSeeking(SeekParams seekParams)
                            {
                                value_label.setText(String.valueOf(seekParams.progress));
                            }

                            @Override
                            public void onStartTrackingTouch(IndicatorSeekBar seekBar)
                            {

                            }

                            @Override
                            public void onStopTrackingTouch(IndicatorSeekBar seekBar)
                            {

                            }
                        });

                        button.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View clickView)
                            {
                                // The save button stays disabled from the click until the request
                                // finishes, and each early return enables it again.
                                button.setEnabled(false);
                                // Only values from 1 to 10 are sent. For example, 0 triggers the
                                // first toast and nothing is sent, while 8 is posted as args[3].
                                if (seekBar.getProgress() <= 0)
                                {
                                    Toast.makeText(Information.this, "يجب أن تقوم باختيار تقييم أكبر من 0.",
                                            Toast.LENGTH_SHORT).show();
                                    button.setEnabled(true);
                                    return;
                                }
                                else if (seekBar.getProgress() > 10)
                                {
                                    Toast.makeText(Information.this, "يجب أن تقوم باختيار قيمة تساوي أو اصغر من 10.",
                                            Toast.LENGTH_SHORT).show();
                                    button.setEnabled(true);
                                    return;
                                }

                                Map<String, String> map = new HashMap<>();
                                map.put("args[0]", String.valueOf(preferences.getInt(Login.useridLoginKey, -1)));
                                map.put("args[1]", preferences.getString(Login.tokenLoginKey, ""));
                                map.put("args[2]", animeId);
                                map.put("args[3]", String.valueOf(seekBar.getProgress()));

                                Toast.makeText(Information.this, "جاري تنفيذ طلبك ...",
                                        Toast.LENGTH_SHORT).show();

                                Call<ResponseBody> call = ApiClient.getSystemService().rating_anime("member", "Rat_Anime",
                                        map);

                                call.enqueue(new Callback<ResponseBody>()
                                {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                                    {
                                        if (response.isSuccessful() && response.body() != null)
                                        {
                                            try
                                            {
                                                JsonElement json = new JsonParser().parse(response.body().string());
                                                String error = json.getAsJsonObject().get("Error").getAsString();

                                                String content =
                                                        json.getAsJsonObject().get("response").getAsJsonObject().get("content").getAsString();

                                                if (error.isEmpty() && content.equals("success"))
                                                {
                                                    // Success fills the star icon of the tapped menu
                                                    // item. It does not update my rating in
                                                    // animeResponse, so the stored value stays as it was
                                                    // loaded.
                                                    item.setIcon(R.drawable.ic_full_star);
                                                    Toast.makeText(Information.this, "تم استلام تقييمك بنجاح و سيتم اعتماده بالأنمي.",
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                                else
                                                {
                                                    String errorMessage = error.isEmpty() ?
                                                            "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا." : error;

                                                    Toast.makeText(Information.this, errorMessage,
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            }
                                            catch (IOException e)
                                            {
                                                Toast.makeText(Information.this, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                        else
                                        {
                                            Toast.makeText(Information.this, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                        // Whatever the outcome, the button is enabled again and
                                        // the dialog closes. The same happens in onFailure.
                                        button.setEnabled(true);
                                        ratingDialog.cancel();
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t)
                                    {
                                        Toast.makeText(Information.this, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.",
                                                Toast.LENGTH_LONG).show();
                                        button.setEnabled(true);
                                        ratingDialog.cancel();
                                    }
                                });
                            }
                        });

                        button1.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                ratingDialog.cancel();
                            }
                        });

                        ratingListenersSet = true;
                    }
                }
            }
            else
            {
                startActivity(new Intent(Information.this, Login.class));
                finish();
            }

            return true;
        }

        // The favorite toggle does not need animeResponse, so it can be used before the data
        // loads. The menu item is disabled until the reply comes back.
        if (id == R.id.anime_favorite)
        {
            if (preferences.getBoolean(Login.loginStateKey, false))
            {
                item.setEnabled(false);
                Map<String, String> map = new HashMap<>();
                map.put("args[0]", String.valueOf(preferences.getInt(Login.useridLoginKey, -1)));
                map.put("args[1]", preferences.getString(Login.tokenLoginKey, ""));
                map.put("args[2]", animeId);

                Toast.makeText(Information.this, "جاري تنفيذ طلبك ...",
                        Toast.LENGTH_SHORT).show();

                Call<ResponseBody> call = ApiClient.getSystemService().love_anime("member", "Love_Anime",
                        map);

                call.enqueue(new Callback<ResponseBody>()
                {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                    {
                        if (response.isSuccessful() && response.body() != null)
                        {
                            try
                            {
                                JsonElement json = new JsonParser().parse(response.body().string());
                                String error = json.getAsJsonObject().get("Error").getAsString();

                                String content =
                                        json.getAsJsonObject().get("response").getAsJsonObject().get("content").getAsString();

                                if (error.isEmpty() && content.equals("success"))
                                {
                                    String message = json.getAsJsonObject().get("response").getAsJsonObject().get("code").getAsString();
                                    // add_favorite fills the heart and remove_favorite empties it.
                                    // Any other code on success leaves the icon alone.
                                    if (message.equals("add_favorite"))
                                    {
                                        item.setIcon(R.drawable.ic_full_heart);
                                        Toast.makeText(Information.this, "تم إضافة الأنمي إلى المفضلات.",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    else if (message.equals("remove_favorite"))
                                    {
                                        item.setIcon(R.drawable.ic_empty_heart);
                                        Toast.makeText(Information.this, "تم حذف الأنمي من المفضلات.",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else
                                {
                                    String errorMessage = error.isEmpty() ?
                                            "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا." : error;

                                    Toast.makeText(Information.this, errorMessage,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                            catch (IOException e)
                            {
                                Toast.makeText(Information.this, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(Information.this, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.",
                                    Toast.LENGTH_LONG).show();
                        }
                        item.setEnabled(true);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t)
                    {
                        Toast.makeText(Information.this, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.",
                                Toast.LENGTH_LONG).show();
                        item.setEnabled(true);
                    }
                });
            }
            else
            {
                startActivity(new Intent(Information.this, Login.class));
                finish();
            }

            return true;
        }

        if (id == R.id.anime_rapport)
        {
            if (preferences.getBoolean(Login.loginStateKey, false))
            {
                if (animeResponse == null) return true;
                // The reported flag comes either from the server reply or from a successful report
                // sent in this session. Either way, a second report is refused here without
                // opening the dialog.
                if (animeResponse.getMetaFields().getReported())
                {
                    Toast.makeText(Information.this, ".لقد قمت بالإبلاغ عن هذا الأنمي بالفعل",
                            Toast.LENGTH_LONG).show();
                }
                else
                {
                    rapportDialog.show();
                    // The report dialog uses the same show-then-wire pattern as the rating dialog,
                    // including the retry when a view is missing.
                    if (!rapportListenersSet)
                    {
                        MaterialButton button = rapportDialog.findViewById(R.id.send_rapport);
                        MaterialButton button1 = rapportDialog.findViewById(R.id.refuse_rapport);
                        CheckBox cb1 = rapportDialog.findViewById(R.id.cb1);
                        CheckBox cb2 = rapportDialog.findViewById(R.id.cb2);
                        CheckBox cb3 = rapportDialog.findViewById(R.id.cb3);
                        EditText editText = rapportDialog.findViewById(R.id.input_rapport_others);

                        if (button != null && button1 != null && cb1 != null && cb2 != null && cb3 != null && editText != null)
                        {
                            button.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View clickView)
                                {
                                    button.setEnabled(false);
                                    Map<String, String> map = new HashMap<>();
                                    map.put("args[0]", String.valueOf(preferences.getInt(Login.useridLoginKey, -1)));
                                    map.put("args[1]", preferences.getString(Login.tokenLoginKey, ""));
                                    map.put("args[2]", animeId);

                                    // Builds the report from the checked box labels in order,
                                    // followed by any free text. For example, checking cb1 and cb3
                                    // and typing a note sends three entries.
                                    ArrayList<String> messages = new ArrayList<String>();

                                    if (cb1.isChecked())
                                    {
                                        messages.add(String.valueOf(cb1.getText()));
                                    }

                                    if (cb2.isChecked())
                                    {
                                        messages.add(String.valueOf(cb2.getText()));
                                    }

                                    if (cb3.isChecked())
                                    {
                                        messages.add(String.valueOf(cb3.getText()));
                                    }

                                    if (editText.getText().length() > 0)
                                    {
                                        messages.add(editText.getText().toString());
                                    }

                                    // At least one reason is required. With nothing checked and no
                                    // text, the button is enabled again and nothing is sent.
                                    if (messages.size() == 0)
                                    {
                                        Toast.makeText(Information.this, "رجاء تحديد نوعية المشكل الذي يواجهك.",
                                                Toast.LENGTH_SHORT).show();
                                        button.setEnabled(true);
                                        return;
                                    }

                                    Toast.makeText(Information.this, "جاري تنفيذ طلبك ...",
                                            Toast.LENGTH_SHORT).show();

                                    // The reasons are passed alongside the form map as a separate
                                    // argument, rather than as more args[n] entries.
                                    Call<ResponseBody> call = ApiClient.getSystemService().send_rapport("member", "Rapport_Post",
                                            map, messages);

                                    call.enqueue(new Callback<ResponseBody>()
                                    {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                                        {
                                            if (response.isSuccessful() && response.body() != null)
                                            {
                                                try
                                                {
                                                    JsonElement json = new JsonParser().parse(response.body().string());
                                                    String error = json.getAsJsonObject().get("Error").getAsString();

                                                    String content =
                                                            json.getAsJsonObject().get("response").getAsJsonObject().get("content").getAsString();

                                                    if (error.isEmpty() && content.equals("success"))
                                                    {
                                                        // This local flag is what blocks the next report
                                                        // attempt above.
                                                        animeResponse.getMetaFields().setReported(true);
                                                        Toast.makeText(Information.this, "تم استلام بلاغك بنجاح و سيتم مراجعته في أقرب وقت.",
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                    else
                                                    {
                                                        String errorMessage = error.isEmpty() ?
                                                                "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا." : error;

                                                        Toast.makeText(Information.this, errorMessage,
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                                catch (IOException e)
                                                {
                                                    Toast.makeText(Information.this, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.",
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            }
                                            else
                                            {
                                                Toast.makeText(Information.this, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                            // Both outcomes enable the button again and close the
                                            // dialog. The checkbox and text state stays for the
                                            // next time the dialog opens.
                                            button.setEnabled(true);
                                            rapportDialog.cancel();
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t)
                                        {
                                            Toast.makeText(Information.this, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.",
                                                    Toast.LENGTH_LONG).show();
                                            button.setEnabled(true);
                                            rapportDialog.cancel();
                                        }
                                    });
                                }
                            });

                            button1.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    rapportDialog.cancel();
                                }
                            });

                            rapportListenersSet = true;
                        }
                    }
                }
            }
            else
            {
                startActivity(new Intent(Information.this, Login.class));
                finish();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * onPause and onResume only call through to the superclass.
     */
    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Nulling these fields after clearing them is what makes a late data response return early at
     * the check in onResponse.
     */
    @Override
    public void onDestroy()
    {
        // The pager's views and the tab list are cleared before the fields are dropped.
        super.onDestroy();

        if (viewPager != null)
        {
            viewPager.removeAllViews();
            viewPager = null;
        }

        if (tabLayout != null)
        {
            tabLayout.removeAllTabs();
            tabLayout = null;
        }
    }
}
