/*
 * Drives the anime, movie, member and search list screens against the server that TestApi.server
 * holds, then checks which ids each list shows. Sorting, tag filtering, searching and refreshing
 * each put a new list fragment in place, so the helpers record the current fragment before acting.
 * They then wait for a different instance to finish loading and read the ids from its adapter.
 * Tests add rows to the shared ApiStore before launching a screen, or before a refresh, so that
 * the next request sees them.
 */
package com.dravinor.animem2o.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.TestApi;
import com.dravinor.animem2o.fragments.Animes_list;
import com.dravinor.animem2o.model.ModelAnime;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.api.ApiStore;

@RunWith(RobolectricTestRunner.class)
public class AnimeListsTest {

    /**
     * TestApi supplies the rule that wraps every test; the store these tests seed and read is
     * reached through TestApi.server.
     */
    @Rule
    public final ExternalResource api = TestApi.rule();

    public static Animes_list list(FragmentActivity screen) {
        // The fragment in the fragment_layout_list container; null before one is attached, and the
        // cast fails if a fragment of another type sits there.
        return (Animes_list) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_layout_list);
    }

    /** Waits for a list fragment other than `before` to finish its first request, and gives the ids shown. */
    public static List<String> shown(FragmentActivity screen, Animes_list before) {
        // With before null, the first check only passes once a fragment exists, so the later
        // list(screen) calls cannot hit null; with a fragment given, an older instance that is
        // still loading is skipped.
        TestApi.waitUntil(() -> list(screen) != before && list(screen).loaded
                && list(screen).progressBar.getVisibility() == View.GONE);
        List<String> ids = new ArrayList<>();
        // A fragment with no adapter counts as an empty result, as when the movie search for Zeta
        // returns no ids.
        if (list(screen).adapter != null) {
            for (ModelAnime.Response item : list(screen).adapter.items) ids.add(item.getPost().getID());
        }
        return ids;
    }

    /** Chooses in a sort or tag dialog and accepts; gives the ids the reloaded list shows. */
    static List<String> choose(FragmentActivity screen, int menuItem, int... rows) {
        // Captured before the dialog is accepted, so that shown waits for the replacement fragment
        // rather than reading the old one.
        Animes_list before = list(screen);
        TestApi.choose(screen, menuItem, DialogInterface.BUTTON_POSITIVE, rows);
        return shown(screen, before);
    }

    /** Types a search; gives the ids the reloaded list shows. */
    static List<String> search(FragmentActivity screen, String text) {
        Animes_list before = list(screen);
        TestApi.search(screen, text);
        return shown(screen, before);
    }

    static ApiStore.Anime addSeries(String id, String title, String added, Integer... tags) {
        ApiStore store = TestApi.server.store();
        // Holds the store's monitor while the entry is built and added, so the addition cannot
        // interleave with other code that synchronizes on the same store.
        synchronized (store) {
            ApiStore.Anime anime = new ApiStore.Anime();
            anime.id = id;
            anime.type = "animes";
            anime.title = title;
            anime.status = "مستمر";
            anime.added = added;
            // With no tags given, the entry has an empty tag list and passes no tag filter.
            anime.tags.addAll(Arrays.asList(tags));
            store.animes.add(anime);
            return anime;
        }
    }

    @Test
    public void seriesListSortsFiltersSearchesAndRefreshes() {
        anime_list screen = TestApi.launch(anime_list.class);
        // The three seeded series 101, 102 and 103 load in the screen's default order.
        assertEquals(Arrays.asList("103", "101", "102"), shown(screen, null));
        assertEquals(Arrays.asList("102", "103", "101"), choose(screen, R.id.choose_order, 1));
        assertEquals(Arrays.asList("101", "103", "102"), choose(screen, R.id.choose_type_order, 1));
        // Tag row 0 drops 103 and leaves the other two series in the type order just chosen.
        assertEquals(Arrays.asList("101", "102"), choose(screen, R.id.choose_tag, 0));
        assertEquals(Arrays.asList("102"), search(screen, "السيوف"));

        // Clearing the search does not clear the tag filter, and no shown call follows, so the
        // fixed settle lets that reload finish before the next step.
        TestApi.search(screen, "");
        TestApi.settle(1200);
        // Added only after the list has loaded, so only the pull to refresh below can bring 150
        // in; it carries tag 1 and so passes the row 0 filter that is still in force.
        addSeries("150", "أبطال الأكاديمية", "2024-08-01 10:00:00", 1);
        Animes_list before = list(screen);
        TestApi.pullToRefresh(screen.findViewById(R.id.refresh_layout));
        assertEquals(Arrays.asList("150", "101", "102"), shown(screen, before));
    }

    @Test
    public void dialogsCancelRestoreTheEarlierChoiceWithoutReloading() {
        anime_list screen = TestApi.launch(anime_list.class);
        shown(screen, null);
        // Tag row 3 selects tag 4, as the selectedTags check below confirms, and only 103 carries
        // it.
        assertEquals(Arrays.asList("103"), choose(screen, R.id.choose_tag, 3));

        Animes_list accepted = list(screen);
        // Rows 3 and 0 are toggled and then cancelled, so the dialog must throw away both changes.
        TestApi.choose(screen, R.id.choose_tag, DialogInterface.BUTTON_NEGATIVE, 3, 0);
        TestApi.choose(screen, R.id.choose_order, DialogInterface.BUTTON_NEGATIVE, 2);
        TestApi.choose(screen, R.id.choose_type_order, DialogInterface.BUTTON_NEGATIVE, 1);
        // The same fragment instance proves that no cancel started a reload.
        assertSame(accepted, list(screen));
        assertEquals(Arrays.asList(4), screen.sortAdapter.selectedTags);
        // Date DESC is the sort left in place, because both sort dialogs were cancelled.
        assertEquals("date", screen.sortAdapter.sortField);
        assertEquals("DESC", screen.sortAdapter.sortOrder);

        // The next opening starts from the earlier choice, and a reload uses it.
        AlertDialog again = TestApi.openDialog(screen, R.id.choose_tag);
        assertTrue(again.getListView().isItemChecked(3));
        assertFalse(again.getListView().isItemChecked(0));
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        again = TestApi.openDialog(screen, R.id.choose_order);
        // The order dialog reopens on row 0, the accepted choice, not the cancelled row 2.
        assertEquals(0, again.getListView().getCheckedItemPosition());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting an unchanged order still reloads, and the new list keeps the tag 4 filter, so
        // 103 alone is shown.
        assertEquals(Arrays.asList("103"), shown(screen, accepted));
    }

    @Test
    public void movieAndSearchListsSortSearchAndFilterTheirOwnKinds() {
        // The returned entry is changed to type films, so 202 is listed among the films next to
        // 201.
        addSeries("202", "Zeta", "2020-01-01 00:00:00", 4).type = "films";
        movie_list movies = TestApi.launch(movie_list.class);
        assertEquals(Arrays.asList("201", "202"), shown(movies, null));
        assertEquals(Arrays.asList("202", "201"), choose(movies, R.id.choose_type_order, 1));
        // Tag row 5 leaves 201 only.
        assertEquals(Arrays.asList("201"), choose(movies, R.id.choose_tag, 5));
        // Zeta finds nothing, because the tag filter from the previous step still applies and 202
        // carries tag 4.
        assertEquals(Arrays.asList(), search(movies, "Zeta"));

        // The search_text extra gives the screen its first search, which matches only 201.
        all_animes_list found = TestApi.launch(new Intent(RuntimeEnvironment.getApplication(), all_animes_list.class)
                .putExtra("search_text", "Moon"));
        assertEquals(Arrays.asList("201"), shown(found, null));
        // An empty search lists series and films together, three seeded series and two films.
        assertEquals(Arrays.asList("103", "201", "101", "102", "202"), search(found, ""));
        assertEquals(Arrays.asList("102", "201", "103", "101", "202"), choose(found, R.id.choose_order, 1));
        // Tag row 3 (tag 4) keeps 201, 103 and 202, in the order chosen just before.
        assertEquals(Arrays.asList("201", "103", "202"), choose(found, R.id.choose_tag, 3));
    }

    @Test
    public void scrollingLoadsTheNextPageUntilAnEmptyOne() {
        // i from 10 to 31 adds 22 series, 410 to 431, with added seconds 10 to 31. Together with
        // the three seeded series that makes 25 in all: page 1 holds 20, page 2 holds 5 and page 3
        // is empty.
        for (int i = 10; i < 32; i++) addSeries("4" + i, "سلسلة " + i, "2025-01-01 00:00:" + i);
        ActivityController<anime_list> controller = Robolectric.buildActivity(anime_list.class).setup();
        anime_list screen = controller.get();
        assertEquals(20, shown(screen, null).size());
        Animes_list list = list(screen);
        // Scrolls until the third page has been requested, capped at 30 tries so that a list that
        // never pages cannot loop forever.
        for (int i = 0; i < 30 && list.page < 3; i++) {
            list.recyclerView.scrollBy(0, 2000);
            TestApi.settle(100);
        }
        TestApi.waitUntil(() -> list.progressBar.getVisibility() == View.GONE);
        assertEquals(25, list.adapter.getItemCount());
        // One more scroll after the empty page must request nothing, so page stays at 3 and the
        // count at 25.
        list.recyclerView.scrollBy(0, 2000);
        TestApi.settle(300);
        assertEquals(3, list.page);
        assertEquals(25, list.adapter.getItemCount());

        // Back on the screen after another one, the list starts again from its first page.
        controller.pause().stop().restart().start().resume();
        TestApi.waitUntil(() -> list.adapter != null && list.progressBar.getVisibility() == View.GONE);
        assertEquals("431", list.adapter.items.get(0).getPost().getID());
        assertEquals(20, list.adapter.getItemCount());
    }

    @Test
    public void memberListsShowTheMembersAnimeOrGoHomeOnAServerError() {
        ApiStore store = TestApi.server.store();
        // Puts film 201 into the favorites and done sets that store.set picks for key 1, next to
        // what the store already holds for them.
        store.set(store.favorites, 1).add("201");
        store.set(store.done, 1).add("201");
        TestApi.login();
        favorites_anime_list favorites = TestApi.launch(favorites_anime_list.class);
        assertEquals(Arrays.asList("201", "101"), shown(favorites, null));
        assertEquals(Arrays.asList("101", "201"), choose(favorites, R.id.choose_type_order, 1));

        done_anime_list done = TestApi.launch(done_anime_list.class);
        assertEquals(Arrays.asList("201", "102"), shown(done, null));
        assertEquals(Arrays.asList("102", "201"), choose(done, R.id.choose_order, 1));

        rating_anime_list rated = TestApi.launch(rating_anime_list.class);
        assertEquals(Arrays.asList("201", "101"), shown(rated, null));
        assertEquals(Arrays.asList("101"), search(rated, "Star"));

        // With a token the server rejects, each member list must send the user home with a toast
        // and finish.
        TestApi.login("stale-token");
        for (Class<?> screenClass : Arrays.asList(favorites_anime_list.class, done_anime_list.class, rating_anime_list.class)) {
            while (TestApi.nextStarted() != null) continue;
            // Clears earlier toasts, so that the latest toast belongs to this screen.
            ShadowToast.reset();
            Activity screen = TestApi.launch(screenClass.asSubclass(Activity.class));
            Intent home = TestApi.awaitStarted();
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            assertEquals("يجب تسجيل الدخول أولا.", ShadowToast.getTextOfLatestToast());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void reloadsKeepNoEarlierListOnTheBackStack() {
        anime_list screen = TestApi.launch(anime_list.class);
        Animes_list first = list(screen);
        shown(screen, null);
        TestApi.pullToRefresh(screen.findViewById(R.id.refresh_layout));
        shown(screen, first);
        search(screen, "السيوف");
        // Refreshes and searches replace the fragment without adding back stack entries, so Back
        // never returns to an earlier list.
        assertEquals(0, screen.getSupportFragmentManager().getBackStackEntryCount());
    }
}
