package com.dravinor.animem2o.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.api.ApiStore;

@RunWith(RobolectricTestRunner.class)
public class AnimeListsTest {

    @Rule
    public final ExternalResource api = TestApi.rule();

    /** Logs the seed member in as the app stores a login. */
    public static void login(String token) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Login.loginStateKey, true).putInt(Login.useridLoginKey, 1)
                .putString(Login.tokenLoginKey, token).commit();
    }

    public static <T extends Activity> T open(Class<T> screen, String search) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (search != null) intent.putExtra("search_text", search);
        return TestApi.launch(intent);
    }

    public static Animes_list list(FragmentActivity screen) {
        return (Animes_list) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_layout_list);
    }

    /** Waits for a list fragment other than `before` to finish its first request, and gives the ids shown. */
    public static List<String> shown(FragmentActivity screen, Animes_list before) {
        TestApi.waitUntil(() -> list(screen) != before && list(screen).loaded
                && list(screen).progressBar.getVisibility() == View.GONE);
        List<String> ids = new ArrayList<>();
        if (list(screen).adapter != null) {
            for (ModelAnime.Response item : list(screen).adapter.items) ids.add(item.getPost().getID());
        }
        return ids;
    }

    static AlertDialog dialog(Activity screen, int menuId) {
        TestApi.waitUntil(() -> ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(menuId) != null);
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(menuId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void tap(AlertDialog dialog, int... rows) {
        ListView rowsView = dialog.getListView();
        for (int row : rows) rowsView.performItemClick(rowsView.getAdapter().getView(row, null, rowsView), row, row);
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void search(Activity screen, String text) {
        SearchView view = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        view.setQuery(text, false);
    }

    static void pull(Activity screen) throws Exception {
        SwipeRefreshLayout layout = screen.findViewById(R.id.refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    static ApiStore.Anime addSeries(String id, String title, String added, Integer... tags) {
        ApiStore store = TestApi.server.store();
        synchronized (store) {
            ApiStore.Anime anime = new ApiStore.Anime();
            anime.id = id;
            anime.type = "animes";
            anime.title = title;
            anime.status = "مستمر";
            anime.added = added;
            anime.tags.addAll(Arrays.asList(tags));
            store.animes.add(anime);
            return anime;
        }
    }

    @Test
    public void seriesListSortsFiltersSearchesAndRefreshes() throws Exception {
        anime_list screen = open(anime_list.class, null);
        assertEquals(Arrays.asList("103", "101", "102"), shown(screen, null));

        AlertDialog field = dialog(screen, R.id.choose_order);
        tap(field, 1);
        Animes_list before = list(screen);
        press(field, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("102", "103", "101"), shown(screen, before));

        AlertDialog direction = dialog(screen, R.id.choose_type_order);
        tap(direction, 1);
        before = list(screen);
        press(direction, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("101", "103", "102"), shown(screen, before));

        AlertDialog tags = dialog(screen, R.id.choose_tag);
        tap(tags, 0);
        before = list(screen);
        press(tags, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("101", "102"), shown(screen, before));

        before = list(screen);
        search(screen, "السيوف");
        assertEquals(Arrays.asList("102"), shown(screen, before));

        search(screen, "");
        TestApi.settle(1200);
        addSeries("150", "أبطال الأكاديمية", "2024-08-01 10:00:00", 1);
        before = list(screen);
        pull(screen);
        assertEquals(Arrays.asList("150", "101", "102"), shown(screen, before));
    }

    @Test
    public void dialogsCancelRestoreTheEarlierChoiceWithoutReloading() {
        anime_list screen = open(anime_list.class, null);
        shown(screen, null);
        AlertDialog tags = dialog(screen, R.id.choose_tag);
        tap(tags, 3);
        Animes_list accepted = list(screen);
        press(tags, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("103"), shown(screen, accepted));

        accepted = list(screen);
        tags = dialog(screen, R.id.choose_tag);
        tap(tags, 3, 0);
        press(tags, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog field = dialog(screen, R.id.choose_order);
        tap(field, 2);
        press(field, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog direction = dialog(screen, R.id.choose_type_order);
        tap(direction, 1);
        press(direction, DialogInterface.BUTTON_NEGATIVE);
        assertSame(accepted, list(screen));
        assertEquals(Arrays.asList(4), screen.sortAdapter.selectedTags);
        assertEquals("date", screen.sortAdapter.sortField);
        assertEquals("DESC", screen.sortAdapter.sortOrder);

        // The next opening starts from the earlier choice, and a reload uses it.
        AlertDialog again = dialog(screen, R.id.choose_tag);
        assertTrue(again.getListView().isItemChecked(3));
        assertFalse(again.getListView().isItemChecked(0));
        press(again, DialogInterface.BUTTON_NEGATIVE);
        again = dialog(screen, R.id.choose_order);
        assertEquals(0, again.getListView().getCheckedItemPosition());
        press(again, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("103"), shown(screen, accepted));
    }

    @Test
    public void movieAndSearchListsSortSearchAndFilterTheirOwnKinds() {
        addSeries("202", "Zeta", "2020-01-01 00:00:00", 4).type = "films";
        movie_list movies = open(movie_list.class, null);
        assertEquals(Arrays.asList("201", "202"), shown(movies, null));
        AlertDialog direction = dialog(movies, R.id.choose_type_order);
        tap(direction, 1);
        Animes_list before = list(movies);
        press(direction, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("202", "201"), shown(movies, before));
        AlertDialog tags = dialog(movies, R.id.choose_tag);
        tap(tags, 5);
        before = list(movies);
        press(tags, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("201"), shown(movies, before));
        before = list(movies);
        search(movies, "Zeta");
        assertEquals(Arrays.asList(), shown(movies, before));

        all_animes_list found = open(all_animes_list.class, "Moon");
        assertEquals(Arrays.asList("201"), shown(found, null));
        before = list(found);
        search(found, "");
        assertEquals(Arrays.asList("103", "201", "101", "102", "202"), shown(found, before));
        AlertDialog field = dialog(found, R.id.choose_order);
        tap(field, 1);
        before = list(found);
        press(field, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("102", "201", "103", "101", "202"), shown(found, before));
        tags = dialog(found, R.id.choose_tag);
        tap(tags, 3);
        before = list(found);
        press(tags, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("201", "103", "202"), shown(found, before));
    }

    @Test
    public void scrollingLoadsTheNextPageUntilAnEmptyOne() {
        for (int i = 10; i < 32; i++) addSeries("4" + i, "سلسلة " + i, "2025-01-01 00:00:" + i);
        ActivityController<anime_list> controller = Robolectric.buildActivity(anime_list.class,
                new Intent(RuntimeEnvironment.getApplication(), anime_list.class)).setup();
        anime_list screen = controller.get();
        assertEquals(20, shown(screen, null).size());
        Animes_list list = list(screen);
        for (int i = 0; i < 30 && list.page < 3; i++) {
            list.recyclerView.scrollBy(0, 2000);
            TestApi.settle(100);
        }
        TestApi.waitUntil(() -> list.progressBar.getVisibility() == View.GONE);
        assertEquals(25, list.adapter.getItemCount());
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
        store.set(store.favorites, 1).add("201");
        store.set(store.done, 1).add("201");
        login("seed-token-1");
        favorites_anime_list favorites = open(favorites_anime_list.class, null);
        assertEquals(Arrays.asList("201", "101"), shown(favorites, null));
        AlertDialog direction = dialog(favorites, R.id.choose_type_order);
        tap(direction, 1);
        Animes_list before = list(favorites);
        press(direction, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("101", "201"), shown(favorites, before));

        done_anime_list done = open(done_anime_list.class, null);
        assertEquals(Arrays.asList("201", "102"), shown(done, null));
        AlertDialog field = dialog(done, R.id.choose_order);
        tap(field, 1);
        before = list(done);
        press(field, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("102", "201"), shown(done, before));

        rating_anime_list rated = open(rating_anime_list.class, null);
        assertEquals(Arrays.asList("201", "101"), shown(rated, null));
        before = list(rated);
        search(rated, "Star");
        assertEquals(Arrays.asList("101"), shown(rated, before));

        login("stale-token");
        for (Class<?> screenClass : Arrays.asList(favorites_anime_list.class, done_anime_list.class, rating_anime_list.class)) {
            while (TestApi.nextStarted() != null) continue;
            ShadowToast.reset();
            Activity screen = open(screenClass.asSubclass(Activity.class), null);
            Intent home = TestApi.awaitStarted();
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            assertEquals("يجب تسجيل الدخول أولا.", ShadowToast.getTextOfLatestToast());
            assertTrue(screen.isFinishing());
        }
    }
}
