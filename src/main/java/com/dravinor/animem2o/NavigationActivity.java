/*
 * Base activity for screens with the navigation drawer. On create it becomes the connectivity
 * listener, loads the default shared preferences and asks the application to preload an
 * interstitial ad. Subclasses call setupNavigationHeader to fill the drawer header from the stored
 * login state and restyle the menu titles. Drawer taps arrive at onNavigationItemSelected, which
 * opens the target screen and usually finishes the current one. Losing the network replaces the
 * screen with an error screen that gets a copy of its extras, and the preferences are the shared
 * state that the login checks, logout and header all read or write.
 */
package com.dravinor.animem2o;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.dravinor.animem2o.activity.Connectivity_Error;
import com.dravinor.animem2o.activity.Contact_US;
import com.dravinor.animem2o.activity.CreateAccount;
import com.dravinor.animem2o.activity.Launcher;
import com.dravinor.animem2o.activity.Login;
import com.dravinor.animem2o.activity.MainActivity;
import com.dravinor.animem2o.activity.PrivacyPolicy;
import com.dravinor.animem2o.activity.Profile;
import com.dravinor.animem2o.activity.Release_anime;
import com.dravinor.animem2o.activity.Request_Anime;
import com.dravinor.animem2o.activity.TermesConditions;
import com.dravinor.animem2o.activity.WhoAreUs;
import com.dravinor.animem2o.activity.anime_list;
import com.dravinor.animem2o.activity.done_anime_list;
import com.dravinor.animem2o.activity.favorites_anime_list;
import com.dravinor.animem2o.activity.latest_episodes;
import com.dravinor.animem2o.activity.latest_episodes_watched;
import com.dravinor.animem2o.activity.movie_list;
import com.dravinor.animem2o.activity.news_list;
import com.dravinor.animem2o.activity.rating_anime_list;
import com.dravinor.animem2o.helpers.ConnectivityReceiver;
import com.dravinor.animem2o.helpers.FontCache;
import com.google.android.material.navigation.NavigationView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import generated.outline.support.extras.IntentExtras;

import java.lang.ref.WeakReference;

abstract public class NavigationActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Null until onCreate has run; every helper and click handler below reads login data from
     * here.
     */
    public SharedPreferences preferences;
    /**
     * One span object is shared by every menu title. Each setMenuItemFont call repoints its
     * typeface reference, and the span reads that reference when drawing, so all titles draw with
     * the font set most recently.
     */
    public static final CustomTypefaceSpan menuFontSpan = new CustomTypefaceSpan("Menu Font");

    /**
     * Toolbar creates its title TextView when a non-empty title is first set, so the search runs
     * after setTitle. It takes the first child TextView whose text equals the new title and gives
     * it the cached cairo_1 font. If nothing matches, the title keeps its current font.
     */
    public static void setToolbarTitle(Toolbar toolbar, String newTitle, Context context) {
        toolbar.setTitle(newTitle);

        for (int toolbarPosition = 0; toolbarPosition < toolbar.getChildCount(); toolbarPosition++) {

            View toolbarView = toolbar.getChildAt(toolbarPosition);
            if (toolbarView instanceof TextView) {
                TextView titleView = (TextView) toolbarView;
                if (titleView.getText().equals(newTitle)) {
                    Typeface newFont = FontCache.get("fonts/cairo_1.ttf", context);
                    titleView.setTypeface(newFont);
                    break;
                }
            }
        }
    }


    /**
     * Static accessor the anonymous click handlers use to reach the preferences field of the
     * enclosing activity.
     */
    public static SharedPreferences getPreferences(NavigationActivity navigationActivity) {
        return navigationActivity.preferences;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each newly created screen takes over the single static listener, so only the most
        // recently created activity reacts to network loss. Afterwards it asks the application to
        // preload an ad, which is skipped if one is already loaded or loading.
        ConnectivityReceiver.connectivityReceiverListener = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        ((MyApplication) getApplication()).loadAd();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only loss of connection is handled; a restored connection does nothing here. Extras are
        // copied only when the current intent has some.
        if (!isConnected) {
            Intent back_intent = new Intent(getApplicationContext(), Connectivity_Error.class);
            if (getIntent().getExtras() != null) {
                IntentExtras.copyExtras(this, back_intent);
            }
            startActivity(back_intent);
            // Finishing removes this screen from the back stack, so Back from the error screen
            // does not return to it.
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Wraps the whole title in the shared font span and a colour span. Items drawn exactly
     * Color.WHITE are then centred and all other colours are underlined. In setupNavigationHeader,
     * section headers get menu_grey and every other item is white.
     */
    public static void setMenuItemFont(MenuItem item, String fontPath, int fontColor, Context context) {
        Typeface newFont = FontCache.get(fontPath, context.getApplicationContext());

        menuFontSpan.typefaceRef = new WeakReference<>(newFont);
        SpannableString mNewTitle = new SpannableString(item.getTitle());

        // INCLUSIVE_INCLUSIVE lets text inserted at either end of the title also take the font.
        mNewTitle.setSpan(menuFontSpan, 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        mNewTitle.setSpan(new ForegroundColorSpan(fontColor), 0, mNewTitle.length(), 0);

        if (fontColor == Color.WHITE) {
            // texte centré
            mNewTitle.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, mNewTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // ligne souligne
            mNewTitle.setSpan(new UnderlineSpan(), 0, mNewTitle.length(), 0);
        }
        item.setTitle(mNewTitle);
    }

    /**
     * Returns false when the power service cannot be obtained.
     */
    public static boolean isScreenOn(Context context) {

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null)
            return powerManager.isScreenOn();
        else return false;

    }


    /**
     * Returns the saved user id as text, or "-1" when none is stored, for example after logout
     * removes the key.
     */
    public static String getLoginId(NavigationActivity navigationActivity) {
        return String.valueOf(navigationActivity.preferences.getInt(Login.useridLoginKey, -1));
    }

    /**
     * Picks the signed-in or signed-out header layout from the saved login flag and loads the
     * avatar as a circle crop with Glide. It wires the header clicks for that state, then restyles
     * every top-level menu title; submenu items are not visited by this loop.
     */
    public void setupNavigationHeader(NavigationView navigationView) {

        View headerNavView = navigationView.getHeaderView(0);
        final ImageView imageViewLogin = (AppCompatImageView) headerNavView.findViewById(R.id.image_login);
        final TextView usernameText = (TextView) headerNavView.findViewById(R.id.username);
        LinearLayout loginLayout = (LinearLayout) headerNavView.findViewById(R.id.no_login_state);
        LinearLayout logoutLayout = (LinearLayout) headerNavView.findViewById(R.id.login_state);

        // Logout below sets this flag back to false.
        boolean logged = preferences.getBoolean(Login.loginStateKey, false);
        if (logged) {
            loginLayout.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.VISIBLE);
            String userPhoto = preferences.getString(Login.pictureLoginKey, null);
            // Without a saved picture URL the bundled image is used, with memory caching off and
            // only source data on disk. A saved URL is cached in memory and in all disk forms.
            if (userPhoto == null) {
                Glide.with(NavigationActivity.this)
                        .asBitmap()
                        .load(R.drawable.kakashi_login)
                        .encodeFormat(Bitmap.CompressFormat.PNG)
                        .encodeQuality(100)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.load)
                        .apply(RequestOptions.circleCropTransform())
                        .into(imageViewLogin);
            } else {
                Glide.with(NavigationActivity.this)
                        .asBitmap()
                        .load(userPhoto)
                        .encodeFormat(Bitmap.CompressFormat.PNG)
                        .encodeQuality(100)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .placeholder(R.drawable.load)
                        .apply(RequestOptions.circleCropTransform())
                        .into(imageViewLogin);
            }
            // Falls back to a fixed display name when no username is saved.
            usernameText.setText(preferences.getString(Login.usernameLoginKey, "بدون اسم"));
            // Tapping the name or the avatar opens the profile for the stored user id.
            usernameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent profile_intent = new Intent(NavigationActivity.this, Profile.class);
                    profile_intent.putExtra("ID", getLoginId(NavigationActivity.this));
                    startActivity(profile_intent);
                }
            });
            imageViewLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent profile_intent = new Intent(NavigationActivity.this, Profile.class);
                    profile_intent.putExtra("ID", getLoginId(NavigationActivity.this));
                    startActivity(profile_intent);
                }
            });
            // Clears the login flag and every saved account field, then starts the launcher and
            // finishes this screen.
            headerNavView.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences.Editor editor = getPreferences(NavigationActivity.this).edit();
                    editor.putBoolean(Login.loginStateKey, false);
                    editor.remove(Login.mailLoginKey);
                    editor.remove(Login.usernameLoginKey);
                    editor.remove(Login.useridLoginKey);
                    editor.remove(Login.tokenLoginKey);
                    editor.remove(Login.pictureLoginKey);
                    // apply writes to disk in the background, but the in-memory preferences
                    // already hold the change when the launcher starts.
                    editor.apply();
                    Intent next_Intent;
                    next_Intent = new Intent(getApplicationContext(), Launcher.class);
                    startActivity(next_Intent);
                    NavigationActivity.this.finish();
                }
            });

        } else {
            loginLayout.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.GONE);
            // Signed-out users always see the bundled image, loaded the same way as the signed-in
            // fallback.
            Glide.with(NavigationActivity.this)
                    .asBitmap()
                    .load(R.drawable.kakashi_login)
                    .encodeFormat(Bitmap.CompressFormat.PNG)
                    .encodeQuality(100)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.load)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageViewLogin);

            headerNavView.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent login_intent = new Intent(NavigationActivity.this, Login.class);
                    startActivity(login_intent);
                }
            });
            headerNavView.findViewById(R.id.create_account_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent registre_intent = new Intent(NavigationActivity.this, CreateAccount.class);
                    startActivity(registre_intent);
                }
            });
        }

        Menu navigationMenu = navigationView.getMenu();

        for (int menuItemIndex = 0; menuItemIndex < navigationMenu.size(); menuItemIndex++) {
            MenuItem mi = navigationMenu.getItem(menuItemIndex);
            int menuID = mi.getItemId();
            // The three section header ids get the grey colour; every other item is white.
            if (menuID == R.id.menu_title_principale
                    || menuID == R.id.menu_usermenu
                    || menuID == R.id.menu_seconderymenu) {

                int color_menu = ResourcesCompat.getColor(getResources(), R.color.menu_grey, null);
                setMenuItemFont(mi, "fonts/jf_flat_1.ttf", color_menu, getApplicationContext());
            } else {

                setMenuItemFont(mi, "fonts/jf_flat_1.ttf", Color.WHITE, getApplicationContext());

            }
        }

    }

    /**
     * Starts the screen for the tapped item. close_drawer being true means this screen is done:
     * the transition animation is turned off, and any screen other than MainActivity finishes.
     * Share, rate, unknown ids and login redirects keep this screen open.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Handle navigation view item clicks here.
        boolean close_drawer = true;
        Intent next_Intent;
        switch (menuItem.getItemId()) {
            case R.id.menu_hompage:
                next_Intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP removes the screens above an existing MainActivity in the task instead
                // of stacking a second home screen.
                next_Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(next_Intent);
                break;
            // This case and the next three share one pattern: signed-in users open the list, while
            // others go to login and this screen stays because finished becomes false.
            case R.id.menu_done_animes:
                // Declared here and reused by the later cases, which share the switch's scope.
                boolean finished = true;
                boolean logged = preferences.getBoolean(Login.loginStateKey, false);
                if (logged) {
                    next_Intent = new Intent(getApplicationContext(), done_anime_list.class);
                    startActivity(next_Intent);
                } else {
                    next_Intent = new Intent(this, Login.class);
                    startActivity(next_Intent);
                    finished = false;
                }
                close_drawer = finished;
                break;
            case R.id.menu_favorites_animes:
                finished = true;
                logged = preferences.getBoolean(Login.loginStateKey, false);
                if (logged) {
                    next_Intent = new Intent(getApplicationContext(), favorites_anime_list.class);
                    startActivity(next_Intent);
                } else {
                    next_Intent = new Intent(this, Login.class);
                    startActivity(next_Intent);
                    finished = false;
                }
                close_drawer = finished;
                break;
            case R.id.menu_rating_animes:
                finished = true;
                logged = preferences.getBoolean(Login.loginStateKey, false);
                if (logged) {
                    next_Intent = new Intent(getApplicationContext(), rating_anime_list.class);
                    startActivity(next_Intent);
                } else {
                    next_Intent = new Intent(this, Login.class);
                    startActivity(next_Intent);
                    finished = false;
                }
                close_drawer = finished;
                break;
            case R.id.menu_last_episodes:
                finished = true;
                logged = preferences.getBoolean(Login.loginStateKey, false);
                if (logged) {
                    next_Intent = new Intent(getApplicationContext(), latest_episodes_watched.class);
                    startActivity(next_Intent);
                } else {
                    next_Intent = new Intent(this, Login.class);
                    startActivity(next_Intent);
                    finished = false;
                }
                close_drawer = finished;
                break;
            case R.id.menu_release_animes:
                next_Intent = new Intent(getApplicationContext(), Release_anime.class);
                startActivity(next_Intent);
                break;
            case R.id.menu_anime_list:
                next_Intent = new Intent(getApplicationContext(), anime_list.class);
                startActivity(next_Intent);
                break;
            case R.id.menu_movie_list:
                next_Intent = new Intent(getApplicationContext(), movie_list.class);
                startActivity(next_Intent);
                break;
            case R.id.menu_news_list:
                next_Intent = new Intent(getApplicationContext(), news_list.class);
                startActivity(next_Intent);
                break;
            case R.id.menu_episodes:
                next_Intent = new Intent(getApplicationContext(), latest_episodes.class);
                startActivity(next_Intent);
                break;
            case R.id.menu_anime_request:
                next_Intent = new Intent(getApplicationContext(), Request_Anime.class);
                startActivity(next_Intent);
                break;
            case R.id.menu_contact_us:
                next_Intent = new Intent(getApplicationContext(), Contact_US.class);
                startActivity(next_Intent);
                break;
            // Sharing opens another app over this screen, so the screen is kept.
            case R.id.menu_share_app:
                close_drawer = false;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dravinor.animem2o";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "تطبيق AnimeM2O لمشاهدة و تحميل انمي ");
                startActivity(Intent.createChooser(sharingIntent, "Open With : "));
                break;
            case R.id.menu_rating_app:
                close_drawer = false;
                Intent rate_app;
                // The market: URI needs a store app; without one startActivity throws
                // ActivityNotFoundException and the web page opens instead.
                try {
                    rate_app = new Intent(Intent.ACTION_VIEW, Uri.parse("market://play.google.com/store/apps/details?id=com.dravinor.animem2o"));
                    startActivity(rate_app);
                } catch (ActivityNotFoundException anfe) {
                    rate_app = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dravinor.animem2o"));
                    startActivity(rate_app);
                }
                break;
            case R.id.menu_termes_condition:
                next_Intent = new Intent(getApplicationContext(), TermesConditions.class);
                startActivity(next_Intent);
                break;
            case R.id.menu_privacypolicy:
                next_Intent = new Intent(getApplicationContext(), PrivacyPolicy.class);
                startActivity(next_Intent);
                break;
            case R.id.menu_whoare_us:
                next_Intent = new Intent(getApplicationContext(), WhoAreUs.class);
                startActivity(next_Intent);
                break;
            // Unlisted ids keep the current screen.
            default:
                close_drawer = false;
                break;

        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes for every item, including those that keep
        // the screen open.
        drawer.closeDrawer(GravityCompat.START);
        if (close_drawer) {
            // Turns off the animation for the screen switch just started, so the new screen
            // appears without a transition.
            overridePendingTransition(0, 0);
            // MainActivity is never finished here, so the home screen stays in the back stack.
            if (!(this instanceof MainActivity))
                finish();
        }
        // Returning true tells NavigationView to show the tapped item as selected.
        return true;
    }


}
