/*
 * Robolectric tests for the anime request screen, whose Request_list fragment shows the requests
 * held in TestApi.server.store(). The activity is opened through an ActivityController kept in a
 * field, so later steps can pause, resume or destroy it. Lists are read back through rows(), which
 * waits until the fragment with the expected filter has laid out every item. The tests cover
 * sending a request through the form dialog, the empty-title error, filtering by type and by
 * search, paging on scroll, and a reply that arrives after the screen is destroyed.
 */
package com.dravinor.animem2o.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.TestApi;
import com.dravinor.animem2o.fragments.Request_list;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.api.ApiStore;
import stubs.api.Reply;

@RunWith(RobolectricTestRunner.class)
public class Request_AnimeTest {

    /**
     * Kept so that tests can drive lifecycle steps after open(); screen holds its activity.
     */
    private ActivityController<Request_Anime> controller;
    private Request_Anime screen;

    @Rule
    public final ExternalResource api = TestApi.rule();

    private void open() {
        // setup() runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(Request_Anime.class).setup();
        screen = controller.get();
    }

    private Request_list list() {
        // The fragment is looked up on each call rather than cached, so a fragment swapped in
        // later is the one that gets read. It is null until one is added.
        return (Request_list) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_layout_list);
    }

    /** Waits for the list fragment with this filter to show its rows; returns "title:queue" / "title:done" per row. */
    private List<String> rows(String filter) {
        // Waiting on both the filter and child count equal to item count keeps rows from an
        // earlier fragment, or from a half laid-out list, from being read. The wait only suits
        // lists short enough to lay out whole.
        TestApi.waitUntil(() -> list() != null && filter.equals(list().filter) && list().adapter != null
                && list().recyclerView.getChildCount() == list().adapter.getItemCount());
        List<String> rows = new ArrayList<>();
        RecyclerView recycler = list().recyclerView;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            // Each row must show exactly one of the queue marker and the done status. The
            // assertion checks this before the row is labelled.
            boolean queued = row.findViewById(R.id.request_queue).getVisibility() == View.VISIBLE;
            boolean done = row.findViewById(R.id.request_status).getVisibility() == View.VISIBLE;
            assertTrue(queued != done);
            rows.add(((TextView) row.findViewById(R.id.request_title)).getText() + (queued ? ":queue" : ":done"));
        }
        return rows;
    }

    private static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the click's handling time on the main looper before the caller looks for the next
        // dialog.
        TestApi.settle(100);
    }

    @Test
    public void listShowsRequestsAndANewRequestIsSentAndAnswered() {
        open();
        // These are the two seeded requests under the all-requests filter, with the done one
        // first.
        assertEquals(List.of("مدرسة السيوف:done", "فرسان الضباب:queue"), rows("getRequestsAll"));

        // Opens the request form from the anime_request menu item.
        AlertDialog form = TestApi.openDialog(screen, R.id.anime_request);
        ((EditText) form.findViewById(R.id.request_title)).setText("Silver Harbor");
        ((EditText) form.findViewById(R.id.desc_request)).setText("Season 1 please");
        ok(form);
        // The answer dialog appears only after the server has replied, so the test waits for a new
        // latest dialog.
        TestApi.waitUntil(() -> ShadowDialog.getLatestDialog() != form);
        Dialog result = ShadowDialog.getLatestDialog();
        // Only that the confirmation text is non-empty is checked.
        assertTrue(((TextView) result.findViewById(R.id.title_confirmation)).getText().length() > 0);
        ok(result);
        assertFalse(result.isShowing());

        // The two seeded requests come first, so the new request is appended at index 2, with type
        // queue.
        ApiStore.Request stored = TestApi.server.store().requests.get(2);
        assertEquals("Silver Harbor", stored.title);
        assertEquals("Season 1 please", stored.description);
        assertEquals("queue", stored.type);
    }

    @Test
    public void emptyTitleShowsAnErrorAndSendsNothing() {
        open();
        AlertDialog form = TestApi.openDialog(screen, R.id.anime_request);
        ((EditText) form.findViewById(R.id.desc_request)).setText("no title");
        ok(form);
        // The error dialog shows with no server call, so it is read at once without waiting.
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("لم يتم ملأ خانة العنوان رجاء إعادة المحاولة",
                ((TextView) result.findViewById(R.id.title_confirmation)).getText().toString());
        // The pause gives any request that was sent time to reach the store before the count is
        // checked to still be 2.
        TestApi.settle(300);
        assertEquals(2, TestApi.server.store().requests.size());
    }

    @Test
    public void typeDialogAndSearchFilterTheList() {
        open();
        rows("getRequestsAll");
        // Picks list item 1 and confirms. Item 1 selects the queue filter and item 2 the done
        // filter.
        TestApi.choose(screen, R.id.choose_type, DialogInterface.BUTTON_POSITIVE, 1);
        assertEquals(List.of("فرسان الضباب:queue"), rows("getRequestsQueue"));
        TestApi.choose(screen, R.id.choose_type, DialogInterface.BUTTON_POSITIVE, 2);
        assertEquals(List.of("مدرسة السيوف:done"), rows("getRequestsDone"));

        // Cancel keeps the type in force.
        TestApi.choose(screen, R.id.choose_type, DialogInterface.BUTTON_NEGATIVE, 0);
        // requestType stays at 2, the done choice from the last confirmed pick.
        assertEquals(2, screen.requestType);

        // A search narrows the done filter already in force. A matching query keeps its row, and a
        // query that matches only a queued request shows no rows.
        TestApi.search(screen, "السيوف");
        TestApi.waitUntil(() -> "السيوف".equals(list().query));
        assertEquals(List.of("مدرسة السيوف:done"), rows("getRequestsDone"));
        TestApi.search(screen, "الضباب");
        TestApi.waitUntil(() -> "الضباب".equals(list().query));
        assertEquals(0, list().recyclerView.getChildCount());
        // Neither the type change nor the searches leave an entry on the back stack.
        assertEquals(0, screen.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void scrollingLoadsTheNextPageAndAResumedListStartsAgainFromTheFirst() {
        // Adds 23 requests with ids 6001 to 6023, making 25 in all, which is more than one page of
        // 20.
        for (int i = 1; i <= 23; i++) {
            ApiStore.Request request = new ApiStore.Request();
            request.id = String.valueOf(6000 + i);
            request.title = "Request " + i;
            TestApi.server.store().requests.add(request);
        }
        open();
        TestApi.waitUntil(() -> list().adapter != null && list().recyclerView.getChildCount() > 0);
        assertEquals(20, list().adapter.getItemCount());
        // Scrolling far past the end brings the last row into view, so the next page, the
        // remaining 5 items, is requested.
        list().recyclerView.scrollBy(0, 100000);
        TestApi.waitUntil(() -> list().adapter.getItemCount() == 25);

        // A pause and resume reload the list from the first page, so the count drops back to 20.
        controller.pause().resume();
        TestApi.waitUntil(() -> list().adapter != null && list().recyclerView.getChildCount() > 0);
        assertEquals(20, list().adapter.getItemCount());
        // The newest request comes first, and Request 23 was the last one added.
        assertEquals("Request 23", list().adapter.requests.get(0).getPost().getTitle());
        list().recyclerView.scrollBy(0, 100000);
        TestApi.waitUntil(() -> list().adapter.getItemCount() == 25);
        // The extra pause checks that page two is not appended a second time.
        TestApi.settle(300);
        assertEquals(25, list().adapter.getItemCount());
    }

    @Test
    public void aPageArrivingAfterTheListIsLeftIsDropped() {
        // The server holds back its answer to the all-requests call until answer.run(), so the
        // reply can be released after the activity is gone.
        Runnable answer = TestApi.hold("request", "getRequestsAll", request -> Reply.ok(new JsonArray()));
        open();
        controller.pause().stop().destroy();
        answer.run(); // no crash on the dropped views
    }
}
