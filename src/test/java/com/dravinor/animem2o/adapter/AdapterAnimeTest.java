package com.dravinor.animem2o.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.preference.PreferenceManager;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.TestApi;
import com.dravinor.animem2o.activity.AnimeListsTest;
import com.dravinor.animem2o.activity.anime_list;
import com.dravinor.animem2o.viewholder.AnimeViewHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.api.ApiStore;

@RunWith(RobolectricTestRunner.class)
public class AdapterAnimeTest {

    @Rule
    public final ExternalResource api = TestApi.rule();

    /** The card of the first anime in the series list (103, the newest). */
    static AnimeViewHolder firstCard() {
        anime_list screen = TestApi.launch(anime_list.class);
        assertEquals("103", AnimeListsTest.shown(screen, null).get(0));
        return (AnimeViewHolder) AnimeListsTest.list(screen).recyclerView.findViewHolderForAdapterPosition(0);
    }

    static int heart(AnimeViewHolder card) {
        return shadowOf(card.favoriteIcon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cardOpensTheAnimeAndItsFirstEpisodeAndTogglesTheFavourite() {
        TestApi.login();
        ApiStore store = TestApi.server.store();
        AnimeViewHolder card = firstCard();
        assertEquals(R.drawable.ic_empty_heart, heart(card));
        card.infoButton.performClick();
        assertEquals(".activity.Information:103", TestApi.awaitStartedScreen());
        card.episodeButton.performClick();
        assertEquals(".activity.Episode:1021", TestApi.awaitStartedScreen());

        card.favoriteButton.performClick();
        TestApi.waitUntil(() -> "تم إضافة الأنمي إلى المفضلات.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(store.set(store.favorites, 1).contains("103"));
        assertEquals(R.drawable.ic_full_heart, heart(card));
        assertTrue(card.favoriteButton.isEnabled());
        card.favoriteButton.performClick();
        TestApi.waitUntil(() -> "تم حذف الأنمي من المفضلات.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(store.set(store.favorites, 1).contains("103"));
        assertEquals(R.drawable.ic_empty_heart, heart(card));
    }

    @Test
    public void heartOfALoggedOutUserOpensLogin() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        AnimeViewHolder card = firstCard();
        card.favoriteButton.performClick();
        assertEquals(".activity.Login:null", TestApi.awaitStartedScreen());
        assertTrue(card.favoriteButton.isEnabled());
    }
}
