/*
 * Robolectric tests for the weekly release screen. They launch Release_anime on the data in
 * TestApi.server.store(), wait for each weekday list to fill, and turn a row's four countdown
 * fields back into seconds to compare with the episode's release timestamp. One test drives the
 * adapter's countdown formatting directly. Another detaches and reattaches a cached row holder to
 * check that its timer catches up on the time it was away.
 */
package com.dravinor.animem2o.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.TestApi;
import com.dravinor.animem2o.adapter.AdapterRelease;
import com.dravinor.animem2o.model.ReleaseModel;
import com.dravinor.animem2o.viewholder.ReleaseViewHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class Release_animeTest {

    /**
     * TestApi builds this rule, and JUnit applies it around each test method.
     */
    @Rule
    public final ExternalResource api = TestApi.rule();

    /**
     * Reads the text of the TextView with this id inside a row. The cast throws if the id names
     * some other kind of view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The countdown a row shows, in seconds. */
    private static long shownSeconds(View row) {
        // Adds up the days, hours, minutes and seconds fields. Fields of 01 01 01 01 give 86400 +
        // 3600 + 60 + 1 = 90061. Each field must parse as a long, so a blank field throws
        // NumberFormatException.
        return Long.parseLong(text(row, R.id.release_days)) * 86400 + Long.parseLong(text(row, R.id.release_hours)) * 3600
                + Long.parseLong(text(row, R.id.release_minutes)) * 60 + Long.parseLong(text(row, R.id.release_seconds));
    }

    /**
     * -1 marks a list with no adapter yet, so a wait on a count of 0 or 1 cannot pass before the
     * data has arrived.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void weekRowsCountDownToTheirNextEpisodeAndRefreshReloads() {
        // setup() takes the activity through create, start, resume and visible before the lists
        // are read.
        Release_anime screen = Robolectric.buildActivity(Release_anime.class).setup().get();
        // The wait covers both the adapter count and the laid-out child, because the row is read
        // through getChildAt(0) below.
        TestApi.waitUntil(() -> count(screen.tuesdayList) == 1 && screen.tuesdayList.getChildCount() == 1);
        assertEquals(1, count(screen.wednesdayList));
        // The other five day lists must have adapters with no items, since count() gives -1 for a
        // list with no adapter.
        for (RecyclerView day : new RecyclerView[]{screen.mondayList, screen.thursdayList, screen.fridayList,
                screen.saturdayList, screen.sundayList}) {
            assertEquals(0, count(day));
        }
        View row = screen.tuesdayList.getChildAt(0);
        assertEquals(TestApi.server.store().anime("101").title, text(row, R.id.release_title));
        assertTrue(text(row, R.id.release_next_episode).length() > 0);

        ReleaseModel.Episode episode = ((AdapterRelease) screen.tuesdayList.getAdapter()).releases.get(0);
        // The timestamp is in epoch seconds, so the current millis are divided by 1000 before the
        // subtraction.
        long due = Long.parseLong(episode.getTimestamp()) - System.currentTimeMillis() / 1000;
        long shown = shownSeconds(row);
        // Allows 10 seconds for the time between binding and this read. The assertion also caps
        // the countdown at one week, 604800 seconds.
        assertTrue(shown + " vs " + due, Math.abs(shown - due) <= 10 && shown <= 7 * 86400);
        // Advancing the main looper by 5 seconds runs the row's timer ticks, so the shown value
        // should drop by 5, give or take 1 second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown - 5, shownSeconds(row), 1);

        // Refresh restarts the screen, which asks the stand-in again.
        TestApi.server.store().releases.get(0).day = "monday";
        // The Refresh item finishes this activity and starts a new one in its place; it does not
        // reload the lists in place.
        shadowOf(screen).clickMenuItem(R.id.Refresh);
        assertTrue(screen.isFinishing());
        Intent again = TestApi.nextStarted();
        assertEquals(Release_anime.class.getName(), again.getComponent().getClassName());
        // Robolectric does not run a started intent by itself, so the new screen is launched here
        // from that intent.
        Release_anime reloaded = TestApi.launch(again);
        TestApi.waitUntil(() -> count(reloaded.mondayList) == 1);
        assertEquals(0, count(reloaded.tuesdayList));
    }

    @Test
    public void countdownTextSplitsTheTimeLeftAndAPastReleaseShowsZeros() {
        // An empty list and a null second argument are enough, because only view creation and the
        // countdown text are used.
        AdapterRelease adapter = new AdapterRelease(new ArrayList<>(), null);
        ReleaseViewHolder holder = (ReleaseViewHolder) adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);

        // 90061000 ms is 1 day, 1 hour, 1 minute and 1 second, so each field shows 01, padded to
        // two digits.
        adapter.setCountdownText(holder, 90061000L);
        assertEquals("01 01 01 01", holder.days.getText() + " " + holder.hours.getText() + " "
                + holder.minutes.getText() + " " + holder.seconds.getText());

        // A negative time left marks a release that is already past.
        holder.timeLeft = -60000;
        adapter.onViewAttachedToWindow(holder);
        // For a past release no timer is created, and all four fields read 00 rather than negative
        // values.
        assertNull(holder.timer);
        assertEquals("00 00 00 00", holder.days.getText() + " " + holder.hours.getText() + " "
                + holder.minutes.getText() + " " + holder.seconds.getText());
    }

    @Test
    public void aRowAttachedAgainCountsOffTheTimeItWasAway() throws InterruptedException {
        Release_anime screen = Robolectric.buildActivity(Release_anime.class).setup().get();
        TestApi.waitUntil(() -> screen.tuesdayList.getChildCount() == 1);
        View row = screen.tuesdayList.getChildAt(0);
        RecyclerView.ViewHolder holder = screen.tuesdayList.getChildViewHolder(row);
        // Scrolled off and back: the cached holder is detached and attached again without a bind.
        screen.tuesdayList.getAdapter().onViewDetachedFromWindow(holder);
        // A real sleep moves the wall clock while the holder is detached, and the looper does not
        // run any timer tick during it.
        Thread.sleep(2500);
        screen.tuesdayList.getAdapter().onViewAttachedToWindow(holder);
        // Runs the work posted on reattach so that the fields are redrawn.
        shadowOf(Looper.getMainLooper()).idle();
        String timestamp = ((AdapterRelease) screen.tuesdayList.getAdapter()).releases.get(0).getTimestamp();
        // Computes the expected time left from the wall clock now. A match within 1 second shows
        // the 2.5 seconds away were subtracted, rather than the countdown resuming where it
        // stopped.
        long due = Long.parseLong(timestamp) - new java.util.Date().getTime() / 1000;
        assertEquals(due, shownSeconds(row), 1);
    }
}
