/*
 * Checks the home screen against the stub store: the slider's page count, first title and
 * auto-advance; the anime tab's list; a menu refresh that picks up a new slide; search opening the
 * full anime list; and the double-back exit. A fresh MainActivity is launched before each test.
 * Data arrives asynchronously, so tests poll with waitUntil before asserting. The slides and items
 * helpers reach into the slider's first child and into RecyclerViews by id.
 */
package com.dravinor.animem2o.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.TestApi;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.api.ApiStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity home;

    @Rule
    public final ExternalResource api = TestApi.rule();

    @Before
    public void setUp() {
        home = TestApi.launch(MainActivity.class);
    }

    private ViewPager slides() {
        // The slider's first child is taken to be its ViewPager, and the cast fails if that child
        // is anything else.
        return (ViewPager) home.imageSlider.getChildAt(0);
    }

    /**
     * Returns -1 while the list or its adapter is missing, so a wait on "> 0" keeps polling
     * instead of throwing.
     */
    private int items(int list) {
        RecyclerView view = home.findViewById(list);
        return view == null || view.getAdapter() == null ? -1 : view.getAdapter().getItemCount();
    }

    @Test
    public void homeShowsCyclingSliderAndTheAnimeTab() {
        ApiStore store = TestApi.server.store();
        TestApi.waitUntil(() -> home.imageSlider != null && slides().getAdapter() != null);
        assertEquals(store.sliders.size(), slides().getAdapter().getCount());
        assertNotNull(TestApi.find(slides(), store.sliders.get(0).title));
        // After seven seconds the slider is still on page 0, and 1.5 seconds more bring it to page
        // 1. So the first auto-advance falls between 7 and 8.5 seconds from here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(0, slides().getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, slides().getCurrentItem());

        home.tabLayout.getTabAt(1).select();
        TestApi.waitUntil(() -> items(R.id.grid_items_animes) > 0);
        // The anime tab shows at most ten entries, or all of them when the store holds fewer.
        assertEquals(Math.min(10, store.animes.size()), items(R.id.grid_items_animes));
    }

    @Test
    public void refreshReloadsTheSliderAndTabsFromTheApi() {
        TestApi.waitUntil(() -> home.imageSlider != null && slides().getAdapter() != null
                && items(R.id.grid_items_seasons) > 0);
        // The slide is added only after the first load, so it can appear only through the refresh.
        // Waiting for a count of 4 means the store starts with three slides.
        ApiStore.Slide added = new ApiStore.Slide();
        added.id = "9";
        added.title = "شريحة جديدة";
        added.type = "url";
        added.target = "http://localhost/";
        TestApi.server.store().sliders.add(added);

        // clickMenuItem returns true only when the Refresh item exists and its click was handled.
        assertTrue(shadowOf(home).clickMenuItem(R.id.Refresh));
        TestApi.waitUntil(() -> slides().getAdapter().getCount() == 4 && items(R.id.grid_items_seasons) > 0);
    }

    @Test
    public void typedSearchOpensTheAllAnimeListWithTheText() {
        TestApi.waitUntil(() -> home.searchMenuItem != null);
        home.searchMenuItem.expandActionView();
        // Setting the text alone, with no submit, is enough to start all_animes_list with the text
        // in "search_text".
        home.searchTextView.setText("النجوم");
        Intent search = TestApi.awaitStarted();
        assertEquals(all_animes_list.class.getName(), search.getComponent().getClassName());
        assertEquals("النجوم", search.getStringExtra("search_text"));
    }

    @Test
    public void secondBackWithinTwoSecondsLeaves() {
        // lastBackPressTime is static, so it survives between tests. Resetting it to 0 makes sure
        // the first press cannot count as the second.
        MainActivity.lastBackPressTime = 0;
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals("اضغط رجوع مرة أخرى لإغلاق التطبيق", ShadowToast.getTextOfLatestToast());
        // The second press follows at once, well inside the two-second window, so the activity
        // finishes.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
