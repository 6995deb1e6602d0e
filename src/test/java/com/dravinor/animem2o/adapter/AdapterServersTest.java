/*
 * Robolectric tests for the server rows on the episode screen. Each row is reached through its
 * view holder and powered up. Its play, external-player, download-app and download buttons are
 * then pressed, and the started intent or the queued download is checked. Helpers cover the row
 * lookup, the label, a tap that returns the next started intent, accepting the latest dialog and
 * building addresses under the test server's files/ path. With host names routed to the test
 * server, every seeded episode's servers must resolve to a video; where a host offers two
 * qualities, the quality picker is exercised and the drive host's cookie is checked. Other tests
 * cover a recycled holder and links that lack a scheme or a www prefix.
 */
package com.dravinor.animem2o.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.TestApi;
import com.dravinor.animem2o.activity.Episode;
import com.dravinor.animem2o.activity.EpisodeTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Set;

import stubs.api.ApiStore;

@RunWith(RobolectricTestRunner.class)
public class AdapterServersTest {

    @Rule
    public final ExternalResource api = TestApi.rule();

    /**
     * Null when the row at this position is not laid out, so callers pick positions that are on
     * screen.
     */
    static AdapterServers.ServerViewHolder row(Episode episode, int position) {
        return (AdapterServers.ServerViewHolder) episode.serversList.findViewHolderForAdapterPosition(position);
    }

    static String label(AdapterServers.ServerViewHolder row) {
        return ((TextView) row.view.findViewById(R.id.label_official_server)).getText().toString();
    }

    /**
     * Returns the intent the press started, or null when the press only showed a dialog.
     */
    static Intent tap(AdapterServers.ServerViewHolder row, int button) {
        row.playButtons.findViewById(button).performClick();
        return TestApi.nextStarted();
    }

    /** Taps the accept button of the dialog on screen (its click is handled on the main looper). */
    static void accept() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApi.settle(50);
    }

    /** Address of a page the stand-in serves under /files/. */
    static String file(String path) {
        // The path is joined as a string, so the property value must end with a slash for the
        // address to be well formed.
        return System.getProperty("animem2o.api.url") + "files/" + path;
    }

    @Test
    public void playsAndDownloadsADirectServer() {
        Episode episode = EpisodeTest.open("1002");
        // Dismisses the dialog the episode screen shows when it opens, before the rows are used.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("سيرفر VIP", label(row(episode, 0)));
        assertEquals("سيرفر OR", label(row(episode, 2)));
        AdapterServers.ServerViewHolder row = row(episode, 0);
        // A direct video link needs no extraction: the play buttons show at once and the quality
        // icon stays hidden.
        row.view.findViewById(R.id.power_up_server).performClick();
        assertEquals(View.VISIBLE, row.playButtons.getVisibility());
        assertEquals(View.GONE, row.formatIcon.getVisibility());
        String video = "https://player.videohub.example/v/1002.mp4";

        Intent chooser = tap(row, R.id.others_play);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse(video), play.getData());
        assertEquals("video/*", play.getType());

        // No MX Player: the install prompt, whose accept opens the store page.
        assertNull(tap(row, R.id.mx_player));
        accept();
        assertEquals(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"), TestApi.nextStarted().getData());
        // Once the player package is installed, the same button targets that player's activity by
        // component and passes the episode title as the title extra.
        TestApi.install("com.mxtech.videoplayer.ad");
        Intent mx = tap(row, R.id.mx_player);
        assertEquals("com.mxtech.videoplayer.ad.ActivityScreen", mx.getComponent().getClassName());
        assertEquals(Uri.parse(video), mx.getData());
        assertEquals(episode.serversAdapter.episodeTitle, mx.getStringExtra("title"));

        // The download-app button follows the same pattern: a store prompt until its package is
        // installed, then an intent addressed to that package with the video link as data.
        assertNull(tap(row, R.id.adm));
        accept();
        assertEquals(Uri.parse("market://details?id=com.dv.adm"), TestApi.nextStarted().getData());
        TestApi.install("com.dv.adm");
        Intent adm = tap(row, R.id.adm);
        assertEquals("com.dv.adm", adm.getPackage());
        assertEquals(Uri.parse(video), adm.getData());

        // Grants the storage permission, mounts external storage and registers free space so that
        // the normal download can be queued with DownloadManager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 60_000, 60_000);
        tap(row, R.id.normal_download);
        DownloadManager manager = (DownloadManager) episode.getSystemService(Context.DOWNLOAD_SERVICE);
        // Request 0 is the first download queued on the shadow manager.
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(Uri.parse(video), shadowOf(request).getUri());
        // The file goes into AnimeM2O under external storage, named by the adapter's fileName plus
        // .mp4.
        File target = new File(Environment.getExternalStorageDirectory(), "AnimeM2O/" + episode.serversAdapter.fileName + ".mp4");
        assertEquals(Uri.fromFile(target), shadowOf(request).getDestination());
        assertEquals("يتم تحميل الحلقة حاليا", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the row's power button and waits for its sources, or for its not-working text. */
    static AdapterServers.ServerViewHolder powerUp(Episode episode, int position) {
        AdapterServers.ServerViewHolder row = row(episode, position);
        row.view.findViewById(R.id.power_up_server).performClick();
        // Either outcome ends the wait; a row that shows neither leaves the wait to time out.
        TestApi.waitUntil(() -> row.playButtons.getVisibility() == View.VISIBLE || row.notWorkingLayout.getVisibility() == View.VISIBLE);
        return row;
    }

    /** What the row's play button hands to the player. */
    static Intent played(AdapterServers.ServerViewHolder row) {
        return tap(row, R.id.others_play).getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void eachSeededServerPlaysItsHostsVideo() {
        // Host names in server links are sent to the test server, which serves each host's page
        // and the videos under files/video/ followed by the episode id.
        TestApi.routeHostsToStandIn();
        ApiStore store = TestApi.server.store();
        // The link extractor's hosts offer two qualities, which the quality picker chooses among.
        Set<String> twoQualities = Set.of("ok.ru", "drive.google.com", "vidoza.net");
        // Server i of a seeded episode is checked at row i, so the row order must follow the
        // server list.
        for (ApiStore.Episode seeded : store.episodes) {
            Episode episode = EpisodeTest.open(seeded.id);
            for (int i = 0; i < seeded.servers.size(); i++) {
                String server = seeded.servers.get(i), host = Uri.parse(server).getHost();
                String video = file("video/" + seeded.id + "/");
                AdapterServers.ServerViewHolder row = powerUp(episode, i);
                assertEquals(server, View.VISIBLE, row.playButtons.getVisibility());
                // Links on the videohub host are played as they stand, with no extraction.
                if (host.endsWith("videohub.example")) {
                    assertEquals(Uri.parse(server), played(row).getData());
                } else if (!twoQualities.contains(host)) {
                    assertNull(row.qualityLabels);
                    assertEquals(Uri.parse(video + "720p.mp4"), played(row).getData());
                } else {
                    // Two-quality hosts start on the first label, 360p. Picking item 1 in the
                    // quality dialog and accepting switches playback to 720p.
                    assertEquals(List.of("360p", "720p"), row.qualityLabels);
                    assertEquals(Uri.parse(video + "360p.mp4"), played(row).getData());
                    row.formatIcon.performClick();
                    shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
                    accept();
                    Intent play = played(row);
                    assertEquals(Uri.parse(video + "720p.mp4"), play.getData());
                    // Drive's session cookie goes with its video to the player.
                    String cookie = host.startsWith("drive") ? "DRIVE_STREAM=" + Integer.toHexString("gd1011".hashCode()) : null;
                    assertEquals(cookie, row.cookie);
                    // The cookie reaches the player as a name and value pair in the headers
                    // string-array extra.
                    if (cookie != null) assertArrayEquals(new String[]{"Cookie", cookie}, play.getStringArrayExtra("headers"));
                }
            }
        }

        // A host page that can't be had: the row tells the server is not working.
        Episode episode = EpisodeTest.open("1001");
        // Stopping the server after the episode has loaded makes the host page fetch fail, so row
        // 1 shows its not-working layout.
        TestApi.stop();
        assertEquals(View.VISIBLE, powerUp(episode, 1).notWorkingLayout.getVisibility());
    }

    @Test
    public void aRowBoundToAnotherServerLoadsThatServersSources() {
        TestApi.routeHostsToStandIn();
        Episode episode = EpisodeTest.open("1002");
        // Row 0 is a direct link, so it has no quality labels.
        AdapterServers.ServerViewHolder row = powerUp(episode, 0);
        assertNull(row.qualityLabels);
        // The holder is recycled for the ok.ru row: it starts over and plays that server's video.
        episode.serversAdapter.bindViewHolder(row, 2);
        assertEquals(View.GONE, row.playButtons.getVisibility());
        assertEquals(View.VISIBLE, row.view.findViewById(R.id.power_up_server).getVisibility());
        row.view.findViewById(R.id.power_up_server).performClick();
        // The wait ends when loading finishes, and only then are the quality labels checked.
        TestApi.waitUntil(() -> row.progressLayout.getVisibility() == View.GONE);
        assertEquals(List.of("360p", "720p"), row.qualityLabels);
        assertEquals(Uri.parse(file("video/1002/360p.mp4")), played(row).getData());
    }

    @Test
    public void linksWithoutAHostOrWithoutWwwGetTheirRows() {
        List<String> servers = TestApi.server.store().episode("1001").servers;
        // A link with no scheme yields no host, so its label is the bare prefix and powering it up
        // ends in the not-working layout.
        servers.add("videohub.example/v/1001.mp4");
        servers.add("https://mp4upload.com/embed-mu1001.html");
        Episode episode = EpisodeTest.open("1001");
        // The two added links are the last two rows.
        int noHost = servers.size() - 2;
        assertEquals("سيرفر ", label(row(episode, noHost)));
        assertEquals(View.VISIBLE, powerUp(episode, noHost).notWorkingLayout.getVisibility());
        // The mp4upload page is read in a web view, which loads it.
        AdapterServers.ServerViewHolder mp4upload = row(episode, noHost + 1);
        assertEquals("سيرفر MU", label(mp4upload));
        mp4upload.view.findViewById(R.id.power_up_server).performClick();
        // After a short settle the row is still loading rather than marked as not working.
        TestApi.settle(100);
        assertEquals(View.GONE, mp4upload.notWorkingLayout.getVisibility());
        assertEquals(View.VISIBLE, mp4upload.progressLayout.getVisibility());
    }
}
