/*
 * Robolectric tests of the navigation drawer shared by the app's screens, run against the server
 * that TestApi.rule() starts fresh for each test. Each test opens a screen through open(), which
 * launches it, runs the looper, then drains the activities the screen started on its own, so later
 * nextStarted() calls see only what the test's taps caused. The first test covers the logged-out
 * header and the members-only items, the second maps every item to the screen or intent it sends,
 * and the third checks the logged-in header and logout. TestApi.login() sets up the logged-in
 * state by writing Login's preference keys.
 */
package com.dravinor.animem2o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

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
import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    /**
     * Items that need a signed-in member; with no login stored, each must start Login instead of
     * its own screen.
     */
    private static final int[] MEMBERS_ONLY = {R.id.menu_done_animes, R.id.menu_favorites_animes,
            R.id.menu_rating_animes, R.id.menu_last_episodes};

    /**
     * JUnit runs the rule's before() and after() around every test, so no test sees another's
     * server state.
     */
    @Rule
    public final ExternalResource api = TestApi.rule();

    /**
     * The default shared preferences of the test application, the store that TestApi.login()
     * writes and logout must clear.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static NavigationActivity open(Class<? extends NavigationActivity> screen) {
        NavigationActivity activity = TestApi.launch(screen);
        // Lets the screen's start-up work, delayed posts and replies run for about 300 ms. The
        // empty loop then pops every queued started intent, so the test's next nextStarted()
        // reflects only its own tap.
        TestApi.settle(300);
        while (TestApi.nextStarted() != null) ;
        return activity;
    }

    /**
     * Index 0 is the header view inflated into the drawer, and the login-state views are looked up
     * inside it.
     */
    private static View header(NavigationActivity screen) {
        return ((NavigationView) screen.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    /** Taps a drawer item and returns what it started. */
    private static Intent choose(NavigationActivity screen, int item) {
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Null if the item started nothing, in which case started() throws NullPointerException
        // and fails the test at that call.
        return TestApi.nextStarted();
    }

    /**
     * Implicit intents such as the share chooser name no component, so those are checked by action
     * instead of through this helper.
     */
    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void loggedOutHeaderOffersLoginAndMembersOnlyItemsOpenLogin() {
        NavigationActivity home = open(MainActivity.class);
        assertEquals(View.VISIBLE, header(home).findViewById(R.id.no_login_state).getVisibility());
        assertEquals(View.GONE, header(home).findViewById(R.id.login_state).getVisibility());
        // Each button's intent is read right after its click, because nextStarted() pops intents
        // in the order they were started.
        header(home).findViewById(R.id.login_button).performClick();
        assertEquals(Login.class.getName(), started(TestApi.nextStarted()));
        header(home).findViewById(R.id.create_account_button).performClick();
        assertEquals(CreateAccount.class.getName(), started(TestApi.nextStarted()));

        NavigationActivity list = open(anime_list.class);
        for (int item : MEMBERS_ONLY) {
            assertEquals(Login.class.getName(), started(choose(list, item)));
        }
        // Sending a logged-out member to Login keeps the list screen open beneath it.
        assertFalse(list.isFinishing());
    }

    @Test
    public void everyItemOpensItsScreenAndShareAndRateSendTheirIntents() {
        // Logs in first so the members-only items open their own screens rather than Login.
        TestApi.login();
        // LinkedHashMap keeps insertion order, so items are tapped in the order listed and the
        // first wrong screen is the one reported.
        Map<Integer, Class<?>> items = new LinkedHashMap<>();
        items.put(R.id.menu_hompage, MainActivity.class);
        items.put(R.id.menu_release_animes, Release_anime.class);
        items.put(R.id.menu_anime_list, anime_list.class);
        items.put(R.id.menu_movie_list, movie_list.class);
        items.put(R.id.menu_news_list, news_list.class);
        items.put(R.id.menu_episodes, latest_episodes.class);
        items.put(R.id.menu_done_animes, done_anime_list.class);
        items.put(R.id.menu_favorites_animes, favorites_anime_list.class);
        items.put(R.id.menu_rating_animes, rating_anime_list.class);
        items.put(R.id.menu_last_episodes, latest_episodes_watched.class);
        items.put(R.id.menu_anime_request, Request_Anime.class);
        items.put(R.id.menu_contact_us, Contact_US.class);
        items.put(R.id.menu_termes_condition, TermesConditions.class);
        items.put(R.id.menu_privacypolicy, PrivacyPolicy.class);
        items.put(R.id.menu_whoare_us, WhoAreUs.class);
        NavigationActivity home = open(MainActivity.class);
        for (Map.Entry<Integer, Class<?>> item : items.entrySet()) {
            assertEquals(item.getValue().getName(), started(choose(home, item.getKey())));
        }
        // Opening screens from the home screen leaves home itself running.
        assertFalse(home.isFinishing());

        // Sharing goes through a chooser, so the outer action is ACTION_CHOOSER and the
        // ACTION_SEND intent travels inside it as EXTRA_INTENT.
        Intent share = choose(home, R.id.menu_share_app);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Only the suffix naming this package is checked, so whatever text precedes it can change
        // freely.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.dravinor.animem2o"));
        Intent rate = choose(home, R.id.menu_rating_app);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().endsWith("details?id=com.dravinor.animem2o"));

        // Every other drawer screen has the drawer: its header shows the member, an item replaces it.
        for (Class<?> screen : items.values()) {
            // This loop checks leaving each screen for home, so home itself is left out.
            if (screen == MainActivity.class) continue;
            // The cast is needed because the map's values are typed Class<?>, while open() wants a
            // NavigationActivity subclass.
            @SuppressWarnings("unchecked")
            NavigationActivity other = open((Class<? extends NavigationActivity>) screen);
            // The screen's class name is the assertion message, so a failure names the screen
            // whose header lacks "member", the username login() stored.
            assertEquals(screen.getName(), "member", ((TextView) header(other).findViewById(R.id.username)).getText().toString());
            Intent next = choose(other, R.id.menu_hompage);
            assertEquals(MainActivity.class.getName(), started(next));
            // Masked rather than compared, since other flags may be set too. CLEAR_TOP makes
            // Android reuse the existing home screen and drop the activities above it.
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            // Each non-home screen must finish itself after sending the member home.
            assertTrue(screen.getName(), other.isFinishing());
        }
    }

    @Test
    public void loggedInHeaderOpensOwnProfileAndLogoutClearsLoginAndRestartsAtLauncher() {
        TestApi.login();
        NavigationActivity home = open(MainActivity.class);
        View header = header(home);
        assertEquals(View.GONE, header.findViewById(R.id.no_login_state).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.login_state).getVisibility());
        header.findViewById(R.id.username).performClick();
        Intent profile = TestApi.nextStarted();
        assertEquals(Profile.class.getName(), started(profile));
        // The stored user id 1 arrives as the string "1", although login() saves it with putInt.
        assertEquals("1", profile.getStringExtra("ID"));
        header.findViewById(R.id.image_login).performClick();
        assertEquals(Profile.class.getName(), started(TestApi.nextStarted()));

        header.findViewById(R.id.logout).performClick();
        // The default of true makes the check strict: it passes only if the key holds false, not
        // if the key is merely absent.
        assertFalse(prefs().getBoolean(Login.loginStateKey, true));
        // contains() checks that these keys are removed, not just blanked; the picture key is
        // included even though login() never writes it.
        for (String key : new String[]{Login.mailLoginKey, Login.usernameLoginKey, Login.useridLoginKey,
                Login.tokenLoginKey, Login.pictureLoginKey}) {
            assertFalse(key, prefs().contains(key));
        }
        // Logout restarts the app at Launcher and finishes the home screen it was started from.
        assertEquals(Launcher.class.getName(), started(TestApi.nextStarted()));
        assertTrue(home.isFinishing());
    }
}
