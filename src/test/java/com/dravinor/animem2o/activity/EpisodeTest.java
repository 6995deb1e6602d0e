/*
 * Tests the episode screen against the stub API store. The tests cover the episode shown, moving
 * between episodes of the same anime, the like and dislike toggles with their badges and icons, a
 * single report per episode, and sending a logged-out user to login. The static helpers open a
 * screen by episode ID and wait for its content. They also read a bottom navigation item's badge
 * number and icon resource, and tap an item, then wait until it is enabled again. The tests check
 * both the views and the store's entries under member key 1.
 */
package com.dravinor.animem2o.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.TestApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.api.ApiStore;

@RunWith(RobolectricTestRunner.class)
public class EpisodeTest {

    @Rule
    public final ExternalResource api = TestApi.rule();

    /** Opens the episode screen as a list row does and waits for its content. */
    public static Episode open(String id) {
        Episode episode = TestApi.launch(new Intent(RuntimeEnvironment.getApplication(), Episode.class).putExtra("ID", id));
        TestApi.waitUntil(() -> episode.scrollInfoLayout.getVisibility() == View.VISIBLE);
        return episode;
    }

    /**
     * Reading goes through getOrCreateBadge, which attaches a badge to the item if it had none.
     */
    static int badge(Episode episode, int item) {
        return episode.bottomNavigation.getOrCreateBadge(item).getNumber();
    }

    static int icon(Episode episode, int item) {
        // The drawable's shadow records which resource it was created from, so icons are compared
        // by resource ID.
        return shadowOf(episode.bottomNavigation.getMenu().findItem(item).getIcon()).getCreatedFromResId();
    }

    /**
     * The wait relies on the tapped item being enabled again once the screen has handled the
     * server's reply.
     */
    static void tap(Episode episode, int item) {
        episode.bottomNavigation.findViewById(item).performClick();
        TestApi.waitUntil(() -> episode.bottomNavigation.getMenu().findItem(item).isEnabled());
    }

    @Test
    public void showsEpisodeAndMovesBetweenEpisodes() {
        // The login comes before opening, so the screen loads the member's own like and dislike
        // state for the episode.
        TestApi.login();
        Episode episode = open("1001");
        ApiStore store = TestApi.server.store();
        assertEquals("الحلقة 1", episode.titleView.getText().toString());
        assertEquals("حارس النجوم", episode.animeNameView.getText().toString());
        // In the store, episode 1001 starts out liked by the member, with one like, so the like
        // icon is shown as active.
        assertEquals(1, badge(episode, R.id.like_episode));
        assertEquals(R.drawable.ic_thumbs_up_activated, icon(episode, R.id.like_episode));
        assertEquals(R.drawable.ic_thumbs_down, icon(episode, R.id.dislike_episode));
        // Episode 1001 is the first episode of its anime, so there is nothing to go back to.
        assertEquals(View.GONE, episode.previousButton.getVisibility());
        assertEquals(2, episode.serversList.getAdapter().getItemCount());
        TestApi.waitUntil(() -> episode.postBackground.getDrawable() != null);
        // First visit: the help dialog; the menu shows it again.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // The button1 view is the dialog's positive button. Clicking it saves HelpEpisode as true,
        // which is why later episodes open with no dialog.
        help.findViewById(android.R.id.button1).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(episode).getBoolean("HelpEpisode", false));
        shadowOf(episode).clickMenuItem(R.id.help);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        episode.nextButton.performClick();
        TestApi.waitUntil(() -> episode.titleView.getText().toString().equals("الحلقة 2"));
        // Before this test, the member's history held 1021. Opening 1001 and then going to 1002
        // adds each in the order visited.
        assertEquals(Arrays.asList("1021", "1001", "1002"), store.history.get(1));
        assertEquals(0, badge(episode, R.id.like_episode));
        assertEquals(R.drawable.ic_thumbs_up, icon(episode, R.id.like_episode));
        episode.nextButton.performClick();
        TestApi.waitUntil(() -> episode.titleView.getText().toString().equals("الحلقة 3"));
        // Episode 3 is the last one, so the next button is hidden.
        assertEquals(View.GONE, episode.nextButton.getVisibility());
        episode.previousButton.performClick();
        TestApi.waitUntil(() -> episode.titleView.getText().toString().equals("الحلقة 2"));
        // After going back, 1002 is again the latest history entry.
        assertEquals("1002", store.history.get(1).get(store.history.get(1).size() - 1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The anime panel opens Information with the anime's ID, 101, and closes the episode
        // screen.
        episode.animInfoLayout.performClick();
        Intent information = TestApi.nextStarted();
        assertEquals(Information.class.getName(), information.getComponent().getClassName());
        assertEquals("101", information.getStringExtra("ID"));
        assertTrue(episode.isFinishing());
    }

    @Test
    public void likesDislikesAndReport() {
        TestApi.login();
        Episode episode = open("1001");
        ApiStore store = TestApi.server.store();
        // Tapping like on an episode that is already liked removes the like, and the badge drops
        // from 1 to 0.
        tap(episode, R.id.like_episode);
        assertFalse(store.likes.get(1).contains("1001"));
        assertEquals(0, badge(episode, R.id.like_episode));
        assertEquals(R.drawable.ic_thumbs_up, icon(episode, R.id.like_episode));
        tap(episode, R.id.dislike_episode);
        assertTrue(store.dislikes.get(1).contains("1001"));
        assertEquals(1, badge(episode, R.id.dislike_episode));
        assertEquals(R.drawable.ic_thumbs_down_activated, icon(episode, R.id.dislike_episode));
        // Liking a disliked episode clears the dislike.
        tap(episode, R.id.like_episode);
        assertTrue(store.likes.get(1).contains("1001"));
        assertFalse(store.dislikes.get(1).contains("1001"));
        assertEquals(1, badge(episode, R.id.like_episode));
        assertEquals(0, badge(episode, R.id.dislike_episode));
        assertEquals(R.drawable.ic_thumbs_up_activated, icon(episode, R.id.like_episode));
        assertEquals(R.drawable.ic_thumbs_down, icon(episode, R.id.dislike_episode));

        shadowOf(episode).clickMenuItem(R.id.episode_rapport);
        AlertDialog report = episode.rapportDialog;
        assertTrue(report.isShowing());
        ((CheckBox) report.findViewById(R.id.cb2)).setChecked(true);
        ((EditText) report.findViewById(R.id.input_rapport_others)).setText("الصوت متأخر");
        report.findViewById(R.id.send_rapport).performClick();
        TestApi.waitUntil(() -> !report.isShowing());
        // The report is stored as the label of each checked reason followed by the free text, so
        // the label is read back from the dialog.
        CheckBox cb2 = report.findViewById(R.id.cb2);
        assertEquals(Arrays.asList(cb2.getText().toString(), "الصوت متأخر"), store.reports.get(1).get("1001"));
        // A second report on the same episode is refused with a toast, and the dialog stays
        // closed.
        shadowOf(episode).clickMenuItem(R.id.episode_rapport);
        assertFalse(report.isShowing());
        assertEquals(".لقد قمت بالإبلاغ عن هذه الحلقة بالفعل", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberActionsNeedLogin() {
        // No login here: opening and moving between episodes still works.
        Episode episode = open("1002");
        ApiStore store = TestApi.server.store();
        episode.nextButton.performClick();
        // From episode 1002, next leads to the third episode, 1021.
        TestApi.waitUntil(() -> episode.titleView.getText().toString().equals("الحلقة 3"));
        assertEquals(Arrays.asList("1001", "1002", "1021"), store.history.get(1));

        // A like tap while logged out starts Login and finishes the episode screen.
        episode.bottomNavigation.findViewById(R.id.like_episode).performClick();
        assertEquals(Login.class.getName(), TestApi.nextStarted().getComponent().getClassName());
        assertTrue(episode.isFinishing());
        // A fresh screen is needed because the previous one finished.
        Episode again = open("1002");
        shadowOf(again).clickMenuItem(R.id.episode_rapport);
        assertEquals(Login.class.getName(), TestApi.nextStarted().getComponent().getClassName());
        assertFalse(again.rapportDialog.isShowing());
        // The pause gives any request sent by mistake time to reach the store before it is
        // checked.
        TestApi.settle(300);
        assertFalse(store.likes.get(1).contains("1003"));
        assertTrue(store.reports.isEmpty());
    }
}
