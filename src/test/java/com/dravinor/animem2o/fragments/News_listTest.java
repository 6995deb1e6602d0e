/*
 * Robolectric tests of the news lists against a fresh ApiServer per test. Each helper reads the
 * post ids out of the AdapterNews bound to grid_items_news, and the tests poll the main looper
 * until those ids match. addPost seeds extra posts into the server's store before or between
 * loads. The tests cover the order of the list, the sort dialogs, search and refresh, the home
 * tab, paging, reloading on return, and a page that arrives late.
 */
package com.dravinor.animem2o.fragments;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.TestApi;
import com.dravinor.animem2o.activity.MainActivity;
import com.dravinor.animem2o.activity.News;
import com.dravinor.animem2o.activity.news_list;
import com.dravinor.animem2o.adapter.AdapterNews;
import com.dravinor.animem2o.model.ModelNews;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubs.api.ApiStore;
import stubs.api.Reply;

/** The news lists: the drawer's paged news_list and the home screen's news tab. */
@RunWith(RobolectricTestRunner.class)
public class News_listTest {

    /**
     * The rule starts a new server before each test and stops it afterwards, so posts added by one
     * test never reach another; it also clears the version-check flag.
     */
    @Rule
    public final ExternalResource api = TestApi.rule();

    private static RecyclerView list(AppCompatActivity screen) {
        return screen.findViewById(R.id.grid_items_news);
    }

    /** Post ids in the order the list shows them; empty while no list is bound. */
    private static List<String> ids(AppCompatActivity screen) {
        List<String> ids = new ArrayList<>();
        RecyclerView list = list(screen);
        // Before the fragment binds, either the list or an AdapterNews adapter may be missing;
        // that case yields an empty list instead of an exception.
        if (list != null && list.getAdapter() instanceof AdapterNews) {
            for (ModelNews.Response item : ((AdapterNews) list.getAdapter()).news) ids.add(item.getPost().getID());
        }
        return ids;
    }

    private static void waitForIds(AppCompatActivity screen, String... expected) {
        // List equality checks size and order, so waitForIds(screen) with no ids waits for an
        // empty list. A wrong order keeps polling until the 30 s limit fails the test.
        TestApi.waitUntil(() -> ids(screen).equals(Arrays.asList(expected)));
    }

    private static ApiStore.News addPost(String id, String title, String date) {
        ApiStore.News post = new ApiStore.News();
        post.id = id;
        post.title = title;
        post.type = "أخبار";
        post.date = date;
        post.content = "<p>" + title + "</p>";
        // The post goes into the store the server answers from, so it only shows in lists fetched
        // after this call.
        TestApi.server.store().news.add(post);
        return post;
    }

    @Test
    public void newsListShowsNewestFirstAndARowOpensThePost() {
        news_list screen = TestApi.launch(news_list.class);
        // This is the seed posts' order under the default sort, code 0 for both field and order.
        waitForIds(screen, "3001", "3003", "3002");
        RecyclerView.ViewHolder first = list(screen).findViewHolderForAdapterPosition(0);
        assertEquals(TestApi.server.store().newsPost("3001").title,
                ((TextView) first.itemView.findViewById(R.id.news_title)).getText().toString());

        first.itemView.performClick();
        Intent opened = TestApi.awaitStarted();
        assertEquals(News.class.getName(), opened.getComponent().getClassName());
        assertEquals("3001", opened.getStringExtra("ID"));
    }

    @Test
    public void sortDialogsReorderTheListAndCancelKeepsTheChoice() {
        // This post's date puts it ahead of every seed post under the default sort.
        addPost("3101", "أبطال الخريف يعودون", "2024-07-10 08:00:00");
        news_list screen = TestApi.launch(news_list.class);
        waitForIds(screen, "3101", "3001", "3003", "3002");

        // Row 1 of the field dialog sorts by title while the order stays at code 0, and this puts
        // the added post last.
        TestApi.choose(screen, R.id.choose_order, DialogInterface.BUTTON_POSITIVE, 1); // by title
        waitForIds(screen, "3001", "3003", "3002", "3101");
        // Row 1 of the order dialog exactly reverses the title order.
        TestApi.choose(screen, R.id.choose_type_order, DialogInterface.BUTTON_POSITIVE, 1); // ascending
        waitForIds(screen, "3101", "3002", "3003", "3001");

        // Cancel leaves the field on title, so the next step only flips the order back and gives
        // the title order from the first step, not the date order.
        TestApi.choose(screen, R.id.choose_order, DialogInterface.BUTTON_NEGATIVE, 0); // by date, cancelled
        TestApi.choose(screen, R.id.choose_type_order, DialogInterface.BUTTON_POSITIVE, 0); // descending
        waitForIds(screen, "3001", "3003", "3002", "3101");
    }

    @Test
    public void searchAndPullToRefreshLoadFromTheApi() {
        news_list screen = TestApi.launch(news_list.class);
        waitForIds(screen, "3001", "3003", "3002");
        // The post is stored after the first load, so it appears only on the next fetch, where its
        // date places it last.
        addPost("3102", "Zeta Awards", "2024-01-01 00:00:00");

        // This calls the layout's own refresh listener, as a real pull would.
        TestApi.pullToRefresh(screen.refreshLayout);
        waitForIds(screen, "3001", "3003", "3002", "3102");

        // "zeta" finds the post titled Zeta Awards, so the match here ignores case.
        TestApi.search(screen, "zeta");
        waitForIds(screen, "3102");
        TestApi.search(screen, "no such title");
        // A search with no hit must leave no rows and must not push a fragment onto the back
        // stack.
        waitForIds(screen);
        assertEquals(0, list(screen).getChildCount());
        assertEquals(0, screen.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void homeNewsTabShowsLatestNewsAndARowOpensThePost() {
        MainActivity home = TestApi.launch(MainActivity.class);
        // Page 2 of the home pager holds the news tab. It uses the same list id, so the same
        // helpers work on the home screen.
        home.viewPager.setCurrentItem(2);
        waitForIds(home, "3001", "3003", "3002");

        list(home).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = TestApi.awaitStarted();
        assertEquals(News.class.getName(), opened.getComponent().getClassName());
        assertEquals("3001", opened.getStringExtra("ID"));
    }

    @Test
    public void pagingAppendsPagesOfTwentyAndStopsAfterTheLastOne() {
        // i from 10 to 31 adds 22 posts with ids 3210 to 3231 and two-digit January days; with the
        // 3 seed posts that makes 25.
        for (int i = 10; i < 32; i++) addPost("32" + i, "خبر " + i, "2023-01-" + i + " 00:00:00");
        news_list screen = TestApi.launch(news_list.class); // 25 posts in all
        TestApi.waitUntil(() -> ids(screen).size() == 20);

        News_list fragment = (News_list) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_layout_list);
        // Ten scrolls, each followed by 200 ms of looper time, give the list room to ask for every
        // page. 25 distinct ids show the second page of 5 was appended once.
        for (int i = 0; i < 10; i++) {
            list(screen).scrollBy(0, 3000);
            TestApi.settle(200);
        }
        assertEquals(25, ids(screen).size());
        assertEquals(25, new HashSet<>(ids(screen)).size());
        // Page 3 came back empty and ended paging, so the remaining scrolls asked for nothing
        // more.
        assertEquals(3, fragment.page); // one empty page asked for, then no more
    }

    @Test
    public void comingBackFromAPostShowsTheFirstPageAgainAndPagingGoesOn() {
        for (int i = 10; i < 32; i++) addPost("32" + i, "خبر " + i, "2023-01-" + i + " 00:00:00");
        ActivityController<news_list> controller = Robolectric.buildActivity(news_list.class).setup();
        news_list screen = controller.get();
        TestApi.waitUntil(() -> ids(screen).size() == 20);
        list(screen).scrollBy(0, 6000);
        TestApi.waitUntil(() -> ids(screen).size() == 25);

        // Stopping and restarting the same activity reloads the list from the first page, back to
        // 20 rows with 3001 on top, and paging must then work again.
        controller.pause().stop(); // a post opened over the list
        controller.restart().start().resume();
        TestApi.waitUntil(() -> ids(screen).size() == 20);
        assertEquals("3001", ids(screen).get(0));
        list(screen).scrollBy(0, 6000);
        TestApi.waitUntil(() -> ids(screen).size() == 25);
    }

    @Test
    public void aPageArrivingAfterTheListIsLeftIsDropped() {
        // The server keeps its reply to getPageAllNews until answer runs, so the request is still
        // in flight while the activity is created, stopped and destroyed.
        Runnable answer = TestApi.hold("news", "getPageAllNews", request -> Reply.ok(new JsonArray()));
        Robolectric.buildActivity(news_list.class).setup().pause().stop().destroy();
        // The test passes if delivering the late empty page, with the looper run for it, throws
        // nothing.
        answer.run(); // no crash on the dropped views
    }
}
