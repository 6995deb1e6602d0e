/*
 * Tests the anime information screen against the stub API. Series get an info tab and a paged
 * episodes tab, and films get a single info panel. Member actions (done list, favorite, rating,
 * report) are checked through their toasts, icons and store changes. A logged-out user is sent to
 * login, and replies that arrive after the screen is gone are covered too. The helpers open a
 * screen by ID and wait until the anime reply is stored and the progress layout is hidden. They
 * also find an attached fragment by class, run a menu item and drain the main looper, read a menu
 * icon's resource, and wait for an exact toast.
 */
package com.dravinor.animem2o.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.TestApi;
import com.dravinor.animem2o.fragments.Anime_Episodes_Tab;
import com.dravinor.animem2o.fragments.Anime_Info_Tab;
import com.google.gson.JsonPrimitive;
import com.warkiz.widget.IndicatorSeekBar;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.api.ApiServer;
import stubs.api.ApiStore;
import stubs.api.Reply;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    @Rule
    public final ExternalResource api = TestApi.rule();

    static Information open(String id) {
        Information screen = TestApi.launch(new Intent(RuntimeEnvironment.getApplication(), Information.class).putExtra("ID", id));
        // Both conditions are needed. The reply being stored alone does not mean the screen has
        // finished showing it.
        TestApi.waitUntil(() -> screen.animeResponse != null && screen.progressLayout.getVisibility() == View.GONE);
        return screen;
    }

    /**
     * Returns the first attached fragment of the class, or null if none is attached.
     */
    static <T extends Fragment> T fragment(Information screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    /**
     * performIdentifierAction calls the screen's menu handling directly. Idling the main looper
     * then runs the work it posted, such as showing a dialog.
     */
    static void menu(Information screen, int id) {
        screen.optionsMenu.performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int icon(Information screen, int item) {
        return shadowOf(screen.optionsMenu.findItem(item).getIcon()).getCreatedFromResId();
    }

    static void awaitToast(String text) {
        TestApi.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting means a later wait for the same text, as in the report loop, needs a new toast
        // instead of matching the old one.
        ShadowToast.reset();
    }

    @Test
    public void seriesPageShowsInfoTrailerAndPagedEpisodes() {
        ApiStore store = TestApi.server.store();
        synchronized (store) {
            // Adds 22 episodes to anime 101 with IDs 9004 to 9025. Together with its three stored
            // episodes, that makes the 25 expected once all pages are loaded.
            for (int n = 4; n <= 25; n++) {
                ApiStore.Episode episode = new ApiStore.Episode();
                episode.id = String.valueOf(9000 + n);
                episode.anime = "101";
                episode.number = "الحلقة " + n;
                episode.date = "2024-09-01 18:00:00";
                store.episodes.add(episode);
            }
        }
        Information screen = open("101");
        assertEquals(2, screen.viewPager.getAdapter().getCount());
        assertEquals(2, screen.tabLayout.getTabCount());
        View info = fragment(screen, Anime_Info_Tab.class).getView();
        assertEquals("حارس النجوم", ((TextView) info.findViewById(R.id.anime_title)).getText().toString());
        assertEquals(3, ((RecyclerView) info.findViewById(R.id.anime_tags)).getAdapter().getItemCount());

        View trailer = info.findViewById(R.id.information_trailer);
        // The trailer click is checked only after a listener has been attached to the view.
        TestApi.waitUntil(trailer::hasOnClickListeners);
        trailer.performClick();
        Intent play = TestApi.awaitStarted();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The trailer link points at the stub server's own port.
        assertEquals(TestApi.server.port(), play.getData().getPort());
        assertEquals("/files/anime/101/trailer-720p.mp4", play.getData().getPath());

        screen.tabLayout.getTabAt(1).select();
        Anime_Episodes_Tab episodes = fragment(screen, Anime_Episodes_Tab.class);
        TestApi.waitUntil(() -> episodes.adapter != null);
        assertEquals("12/25", episodes.episodesCountText.getText().toString());
        // The first page holds 20 episodes, newest first, so 9025 is at the top.
        assertEquals(20, episodes.adapter.getItemCount());
        assertEquals("9025", episodes.adapter.episodes.get(0).getPost().getID());
        View content = episodes.scrollView.getChildAt(0);
        // Scrolling to the bottom of the content loads the next page, which adds the remaining 5
        // for a total of 25.
        episodes.scrollView.scrollTo(0, content.getMeasuredHeight() - episodes.scrollView.getMeasuredHeight());
        TestApi.waitUntil(() -> episodes.adapter.getItemCount() == 25);

        // Switching to ascending order brings the list back to 20 items, starting from 1001.
        episodes.sortAscending.performClick();
        assertEquals("1001", episodes.adapter.episodes.get(0).getPost().getID());
        assertEquals(20, episodes.adapter.getItemCount());
        episodes.searchView.setText("25");
        // The search "25" matches only episode 9025.
        assertEquals(1, episodes.adapter.getItemCount());
        // Idling lets the list lay out its rows, so the view holder at position 0 exists.
        shadowOf(Looper.getMainLooper()).idle();
        episodes.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // awaitStartedScreen gives the started screen's class and ID as one string, such as
        // ".activity.Episode:9025".
        assertEquals(".activity.Episode:9025", TestApi.awaitStartedScreen());
    }

    @Test
    public void filmPageShowsTheInfoPanelAloneAndWatchOpensTheFirstEpisode() {
        Information screen = open("201");
        // A film gets no pager adapter, and its info panel goes into fragmentLayout instead.
        assertNull(screen.viewPager.getAdapter());
        assertEquals(View.VISIBLE, screen.fragmentLayout.getVisibility());
        Fragment panel = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_layout_list);
        assertEquals("ظل القمر", ((TextView) panel.getView().findViewById(R.id.anime_title)).getText().toString());
        screen.findViewById(R.id.anim_info_watch).performClick();
        // Watch opens the film's first episode, 1031.
        assertEquals(".activity.Episode:1031", TestApi.awaitStartedScreen());
    }

    @Test
    public void memberActionsToggleRateAndReportOnce() {
        TestApi.login();
        ApiStore store = TestApi.server.store();
        Information screen = open("103");
        screen.doneButton.performClick();
        awaitToast("تم إضافة الأنمي إلى قائمة الأنميات المنتهية.");
        // store.set(store.done, 1) is member 1's done list. Each tap adds or removes the anime,
        // and the toast text differs each way.
        assertTrue(store.set(store.done, 1).contains("103"));
        screen.doneButton.performClick();
        awaitToast("تم حذف الأنمي من قائمة الأنميات المنتهية.");
        assertFalse(store.set(store.done, 1).contains("103"));

        menu(screen, R.id.anime_favorite);
        awaitToast("تم إضافة الأنمي إلى المفضلات.");
        assertTrue(store.set(store.favorites, 1).contains("103"));
        assertEquals(R.drawable.ic_full_heart, icon(screen, R.id.anime_favorite));
        menu(screen, R.id.anime_favorite);
        awaitToast("تم حذف الأنمي من المفضلات.");
        assertFalse(store.set(store.favorites, 1).contains("103"));
        assertEquals(R.drawable.ic_empty_heart, icon(screen, R.id.anime_favorite));

        menu(screen, R.id.anime_rating);
        IndicatorSeekBar bar = screen.ratingDialog.findViewById(R.id.IndicatorSeekBar);
        // A rating of 0 is refused with a toast, and nothing is stored for the anime.
        bar.setProgress(0);
        screen.ratingDialog.findViewById(R.id.save_rating).performClick();
        awaitToast("يجب أن تقوم باختيار تقييم أكبر من 0.");
        assertNull(store.ratingsOf(1).get("103"));
        bar.setProgress(10);
        // The label next to the bar follows the bar's value.
        assertEquals("10", ((TextView) screen.ratingDialog.findViewById(R.id.ratingseekbar)).getText().toString());
        screen.ratingDialog.findViewById(R.id.save_rating).performClick();
        awaitToast("تم استلام تقييمك بنجاح و سيتم اعتماده بالأنمي.");
        assertEquals(Integer.valueOf(10), store.ratingsOf(1).get("103"));
        assertEquals(R.drawable.ic_full_star, icon(screen, R.id.anime_rating));
        assertFalse(screen.ratingDialog.isShowing());

        menu(screen, R.id.anime_rapport);
        CheckBox reason = screen.rapportDialog.findViewById(R.id.cb2);
        reason.setChecked(true);
        screen.rapportDialog.findViewById(R.id.send_rapport).performClick();
        awaitToast("تم استلام بلاغك بنجاح و سيتم مراجعته في أقرب وقت.");
        assertEquals(Arrays.asList(reason.getText().toString()), store.reportsOf(1).get("103"));
        // Both the same screen and a newly opened one refuse a second report, so the refusal does
        // not depend on the first screen instance alone.
        for (Information again : new Information[]{screen, open("103")}) {
            menu(again, R.id.anime_rapport);
            assertFalse(again.rapportDialog.isShowing());
            awaitToast(".لقد قمت بالإبلاغ عن هذا الأنمي بالفعل");
        }
    }

    @Test
    public void everyMemberActionAsksALoggedOutUserToLogIn() {
        // Clears the default shared preferences, so the screen opens with nothing saved there.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        Information screen = open("103");
        screen.doneButton.performClick();
        // ".activity.Login:null" means Login was started without an ID extra.
        assertEquals(".activity.Login:null", TestApi.awaitStartedScreen());
        assertTrue(screen.isFinishing());
        for (int item : new int[]{R.id.anime_rating, R.id.anime_favorite, R.id.anime_rapport}) {
            // Each action needs a new screen because the previous one finished after starting
            // Login.
            screen = open("103");
            menu(screen, item);
            assertEquals(".activity.Login:null", TestApi.awaitStartedScreen());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void memberMenuTapsWhileTheAnimeLoadsDoNothing() {
        TestApi.login();
        TestApi.hold("information", "getAnime", request -> new JsonObject()); // still loading
        Information screen = TestApi.launch(new Intent(RuntimeEnvironment.getApplication(), Information.class).putExtra("ID", "101"));
        // Both taps come before the anime reply, so neither the report dialog nor the rating
        // dialog is shown.
        menu(screen, R.id.anime_rapport);
        menu(screen, R.id.anime_rating);
        assertFalse(screen.rapportDialog.isShowing());
        assertFalse(screen.ratingDialog.isShowing());
    }

    @Test
    public void anEpisodesErrorArrivingAfterThePageIsLeftIsDropped() {
        // A server error, then a reply that cannot be read.
        ApiServer.Handler[] answers = {request -> { throw new IllegalStateException("down"); }, request -> Reply.ok(new JsonPrimitive("?"))};
        // One answer throws, which the server turns into an error, and one is a bare JSON string
        // the screen cannot read as expected. Both are tried in turn.
        for (ApiServer.Handler answer : answers) {
            // hold keeps the episodes reply pending and returns the Runnable that releases it.
            Runnable release = TestApi.hold("video", "getOvasAndEpisodesByAnime", answer);
            ActivityController<Information> controller = Robolectric.buildActivity(Information.class,
                    new Intent(RuntimeEnvironment.getApplication(), Information.class).putExtra("ID", "101")).setup();
            // The wait for two tabs makes sure the episodes tab exists before it is selected.
            TestApi.waitUntil(() -> controller.get().tabLayout.getTabCount() == 2);
            controller.get().tabLayout.getTabAt(1).select();
            // dataRequested being true shows the tab's request is already waiting at the server.
            TestApi.waitUntil(() -> fragment(controller.get(), Anime_Episodes_Tab.class).dataRequested);
            // The screen is destroyed before the held reply is released, so the reply arrives
            // after its views are gone.
            controller.pause().stop().destroy();
            release.run(); // no crash on the dropped views
        }
    }
}
