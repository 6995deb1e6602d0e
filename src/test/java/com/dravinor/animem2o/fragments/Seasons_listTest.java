package com.dravinor.animem2o.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.TestApi;
import com.dravinor.animem2o.activity.Episode;
import com.dravinor.animem2o.activity.MainActivity;
import com.dravinor.animem2o.activity.latest_episodes;
import com.dravinor.animem2o.activity.latest_episodes_watched;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.api.ApiStore;
import stubs.api.Reply;

@RunWith(RobolectricTestRunner.class)
public class Seasons_listTest {

    @Rule
    public final ExternalResource api = TestApi.rule();

    static RecyclerView list(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Seasons_list && fragment.isResumed()) return ((Seasons_list) fragment).recyclerView;
        }
        return null;
    }

    /** The rows as the user reads them: anime name and episode number. */
    static List<String> rows(RecyclerView recycler) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            rows.add(((TextView) recycler.getChildAt(i).findViewById(R.id.episode_anime_name)).getText() + " "
                    + ((TextView) recycler.getChildAt(i).findViewById(R.id.episode_number)).getText());
        }
        return rows;
    }

    @Test
    public void latestEpisodesPageSortAndOpen() {
        ApiStore store = TestApi.server.store();
        for (int i = 1; i <= 22; i++) {
            ApiStore.Episode episode = new ApiStore.Episode();
            episode.id = String.valueOf(1100 + i);
            episode.anime = "102";
            episode.number = "الحلقة " + (2 + i);
            episode.date = String.format("2023-11-%02d 20:00:00", i);
            store.episodes.add(episode);
        }
        ActivityController<latest_episodes> controller = Robolectric.buildActivity(latest_episodes.class).setup();
        latest_episodes screen = controller.get();
        // Scrolling near the end asks for page 2, which is added below page 1; coming back to the
        // screen (after an episode) lists from page 1 again and pages on.
        for (int visit = 0; visit < 2; visit++) {
            TestApi.waitUntil(() -> list(screen) != null && list(screen).getAdapter() != null);
            RecyclerView recycler = list(screen);
            assertEquals(20, recycler.getAdapter().getItemCount());
            assertEquals("رحلة إلى الشرق الحلقة 2", rows(recycler).get(0));
            TestApi.waitUntil(() -> {
                recycler.scrollBy(0, 500);
                return recycler.getAdapter().getItemCount() == 30;
            });
            controller.pause().resume();
        }
        RecyclerView recycler = list(screen);

        TestApi.choose(screen, R.id.choose_order, DialogInterface.BUTTON_POSITIVE, 1);
        TestApi.choose(screen, R.id.choose_type_order, DialogInterface.BUTTON_POSITIVE, 1);
        TestApi.waitUntil(() -> list(screen) != null && list(screen) != recycler && list(screen).getAdapter() != null);
        List<String> sorted = rows(list(screen));
        List<String> expected = new ArrayList<>(sorted);
        expected.sort(null);
        assertEquals(expected, sorted);
        assertTrue(sorted.size() > 2);
        assertEquals(0, screen.getSupportFragmentManager().getBackStackEntryCount());
        // Cancel puts the sort field back as it was.
        TestApi.choose(screen, R.id.choose_order, DialogInterface.BUTTON_NEGATIVE, 0);
        assertEquals("title", screen.sortAdapter.sortField);

        list(screen).getChildAt(0).performClick();
        Intent opened = TestApi.nextStarted();
        assertEquals(Episode.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void watchedEpisodesAreTheMembers() {
        TestApi.login();
        latest_episodes_watched screen = Robolectric.buildActivity(latest_episodes_watched.class).setup().get();
        TestApi.waitUntil(() -> list(screen) != null && list(screen).getAdapter() != null);
        TestApi.settle(200);
        assertEquals(List.of("رحلة إلى الشرق الحلقة 1", "حارس النجوم الحلقة 2", "حارس النجوم الحلقة 1"), rows(list(screen)));
        list(screen).getChildAt(1).performClick();
        Intent opened = TestApi.nextStarted();
        assertEquals("1002", opened.getStringExtra("ID"));
        // The episode opened from the list is the last watched now.
        Episode episode = TestApi.launch(opened);
        TestApi.waitUntil(() -> episode.scrollInfoLayout.getVisibility() == View.VISIBLE);
        latest_episodes_watched again = Robolectric.buildActivity(latest_episodes_watched.class).setup().get();
        TestApi.waitUntil(() -> list(again) != null && list(again).getAdapter() != null);
        TestApi.settle(200);
        assertEquals("حارس النجوم الحلقة 2", rows(list(again)).get(0));
        TestApi.pullToRefresh(again.findViewById(R.id.refresh_layout));
        TestApi.waitUntil(() -> list(again) != null && list(again).getAdapter() != null);
        assertEquals(0, again.getSupportFragmentManager().getBackStackEntryCount());

        PreferenceManager.getDefaultSharedPreferences(screen).edit().clear().commit();
        latest_episodes_watched guest = Robolectric.buildActivity(latest_episodes_watched.class).setup().get();
        TestApi.waitUntil(guest::isFinishing);
        assertEquals("يجب تسجيل الدخول أولا.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), TestApi.nextStarted().getComponent().getClassName());
    }

    @Test
    public void homeTabShowsLatestEpisodes() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApi.waitUntil(() -> list(home) != null && list(home).getAdapter() != null && list(home).getChildCount() > 0);
        TestApi.settle(200);
        assertEquals("رحلة إلى الشرق الحلقة 2", rows(list(home)).get(0));
        assertEquals(8, list(home).getAdapter().getItemCount());
        list(home).getChildAt(0).performClick();
        Intent opened = TestApi.nextStarted();
        assertEquals(Episode.class.getName(), opened.getComponent().getClassName());
        assertEquals("1022", opened.getStringExtra("ID"));
    }

    @Test
    public void aPageArrivingAfterTheListIsLeftIsDropped() {
        TestApi.login();
        Runnable episodes = TestApi.hold("video", "getPageAllEpisodes", request -> Reply.ok(new JsonArray()));
        Runnable watched = TestApi.hold("video", "getPageAllEpisodesLastWatched", request -> Reply.ok(new JsonArray()));
        Robolectric.buildActivity(latest_episodes.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(latest_episodes_watched.class).setup().pause().stop().destroy();
        episodes.run(); // no crash on the dropped views
        watched.run();
    }
}
