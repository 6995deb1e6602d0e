/*
 * Robolectric tests for the anime card adapter. They open the series list, take the card at
 * position 0 and press its info, episode and favourite buttons. They then check the screen
 * started, the favourites held on the test server, the toast and the heart icon. A logged-out
 * user's heart press opens login instead. The last test checks that AdapterAnime.appendItems and
 * AdapterEpisode.addEpisodes report a new page as one inserted range rather than a full change.
 */
package com.dravinor.animem2o.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.TestApi;
import com.dravinor.animem2o.activity.AnimeListsTest;
import com.dravinor.animem2o.activity.anime_list;
import com.dravinor.animem2o.model.ModelAnime;
import com.dravinor.animem2o.model.ModelEpisode;
import com.dravinor.animem2o.viewholder.AnimeViewHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.api.ApiStore;

@RunWith(RobolectricTestRunner.class)
public class AdapterAnimeTest {

    @Rule
    public final ExternalResource api = TestApi.rule();

    /** The card of the first anime in the series list (103, the newest). */
    static AnimeViewHolder firstCard() {
        // The assertion pins anime 103 at position 0 before its holder is taken.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        anime_list screen = TestApi.launch(anime_list.class);
        assertEquals("103", AnimeListsTest.shown(screen, null).get(0));
        return (AnimeViewHolder) AnimeListsTest.list(screen).recyclerView.findViewHolderForAdapterPosition(0);
    }

    static int heart(AnimeViewHolder card) {
        // Robolectric's shadow records which resource id the drawable was created from, and the
        // tests compare that id with the heart drawables.
        return shadowOf(card.favoriteIcon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cardOpensTheAnimeAndItsFirstEpisodeAndTogglesTheFavourite() {
        // Logs in first, because a logged-out heart press opens login instead.
        TestApi.login();
        ApiStore store = TestApi.server.store();
        AnimeViewHolder card = firstCard();
        assertEquals(R.drawable.ic_empty_heart, heart(card));
        card.infoButton.performClick();
        // awaitStartedScreen reports the started activity as its class name relative to the
        // package, then a colon and the id it was given.
        assertEquals(".activity.Information:103", TestApi.awaitStartedScreen());
        card.episodeButton.performClick();
        assertEquals(".activity.Episode:1021", TestApi.awaitStartedScreen());

        card.favoriteButton.performClick();
        TestApi.waitUntil(() -> "تم إضافة الأنمي إلى المفضلات.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(store.set(store.favorites, 1).contains("103"));
        assertEquals(R.drawable.ic_full_heart, heart(card));
        // The button is enabled again after the reply, so the second press can remove the
        // favourite.
        assertTrue(card.favoriteButton.isEnabled());
        card.favoriteButton.performClick();
        TestApi.waitUntil(() -> "تم حذف الأنمي من المفضلات.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(store.set(store.favorites, 1).contains("103"));
        assertEquals(R.drawable.ic_empty_heart, heart(card));
    }

    @Test
    public void heartOfALoggedOutUserOpensLogin() {
        // Clearing the default preferences drops the saved login, so the heart press opens Login
        // with no id.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        AnimeViewHolder card = firstCard();
        card.favoriteButton.performClick();
        assertEquals(".activity.Login:null", TestApi.awaitStartedScreen());
        assertTrue(card.favoriteButton.isEnabled());
    }

    /** A next page added below 3 items (of anime or of episodes) is noticed as the 2 items it adds. */
    @Test
    public void aNextPageIsNoticedAsTheItemsItAdds() {
        List<Integer> inserted = new ArrayList<>();
        // Records the start and count of each inserted range. Both adapters share this observer,
        // so the list holds the anime range first and then the episode range.
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.addAll(List.of(start, count));
            }
        };
        // Response is an inner class, so it is built from a ModelAnime instance. One empty
        // response is repeated as every item.
        ModelAnime.Response anime = new ModelAnime().new Response();
        // The null arguments are not needed for counting items.
        AdapterAnime animeAdapter = new AdapterAnime(new ArrayList<>(Collections.nCopies(3, anime)), null, false, null, null);
        animeAdapter.registerAdapterDataObserver(observer);
        animeAdapter.appendItems(Collections.nCopies(2, anime));
        ModelEpisode.Response episode = new ModelEpisode.Response();
        AdapterEpisode episodeAdapter = new AdapterEpisode(new ArrayList<>(Collections.nCopies(3, episode)), null);
        episodeAdapter.registerAdapterDataObserver(observer);
        episodeAdapter.addEpisodes(Collections.nCopies(2, episode));
        // Each adapter reports 2 items inserted at position 3, just after its 3 existing items.
        assertEquals(List.of(3, 2, 3, 2), inserted);
    }
}
