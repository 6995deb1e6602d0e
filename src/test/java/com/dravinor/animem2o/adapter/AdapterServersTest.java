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
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdapterServersTest {

    @Rule
    public final ExternalResource api = TestApi.rule();

    static AdapterServers.ServerViewHolder row(Episode episode, int position) {
        return (AdapterServers.ServerViewHolder) episode.serversList.findViewHolderForAdapterPosition(position);
    }

    static String label(AdapterServers.ServerViewHolder row) {
        return ((TextView) row.view.findViewById(R.id.label_official_server)).getText().toString();
    }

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
        return System.getProperty("animem2o.api.url") + "files/" + path;
    }

    @Test
    public void playsAndDownloadsADirectServer() {
        Episode episode = EpisodeTest.open("1002");
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("سيرفر VIP", label(row(episode, 0)));
        assertEquals("سيرفر OR", label(row(episode, 2)));
        AdapterServers.ServerViewHolder row = row(episode, 0);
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
        TestApi.install("com.mxtech.videoplayer.ad");
        Intent mx = tap(row, R.id.mx_player);
        assertEquals("com.mxtech.videoplayer.ad.ActivityScreen", mx.getComponent().getClassName());
        assertEquals(Uri.parse(video), mx.getData());
        assertEquals(episode.serversAdapter.episodeTitle, mx.getStringExtra("title"));

        assertNull(tap(row, R.id.adm));
        accept();
        assertEquals(Uri.parse("market://details?id=com.dv.adm"), TestApi.nextStarted().getData());
        TestApi.install("com.dv.adm");
        Intent adm = tap(row, R.id.adm);
        assertEquals("com.dv.adm", adm.getPackage());
        assertEquals(Uri.parse(video), adm.getData());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 60_000, 60_000);
        tap(row, R.id.normal_download);
        DownloadManager manager = (DownloadManager) episode.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(Uri.parse(video), shadowOf(request).getUri());
        File target = new File(Environment.getExternalStorageDirectory(), "AnimeM2O/" + episode.serversAdapter.fileName + ".mp4");
        assertEquals(Uri.fromFile(target), shadowOf(request).getDestination());
        assertEquals("يتم تحميل الحلقة حاليا", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readsEachHostsPage() {
        Episode episode = EpisodeTest.open("1002");
        // The link extractor's page offers two qualities: the quality picker chooses among them.
        AdapterServers.ServerViewHolder extracted = row(episode, 2);
        ServerReader.fetchServers(extracted, file("hosts/ok.ru/videoembed/ok1002"), episode, false);
        TestApi.waitUntil(() -> extracted.playButtons.getVisibility() == View.VISIBLE);
        assertEquals(List.of("360p", "720p"), extracted.qualityLabels);
        extracted.formatIcon.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(picker.getListView()).performItemClick(1);
        accept();
        assertEquals(1, extracted.selectedIndex);
        Intent play = tap(extracted, R.id.others_play).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse(file("video/1002/720p.mp4")), play.getData());

        // Each scraper reads the one video of its host's player page, and nothing from another host's page.
        AdapterServers.ServerViewHolder sendvid = row(episode, 0), cloudvideo = row(episode, 1), wrong = row(episode, 2);
        new ServerReader.SendvidRetriever(ServerReader.createGetConnection(file("hosts/sendvid.com/embed/s1001")), sendvid).execute();
        new ServerReader.CloudvideoRetriever(ServerReader.createGetConnection(file("hosts/cloudvideo.tv/embed-cv1003.html")), cloudvideo).execute();
        new ServerReader.SendvidRetriever(ServerReader.createGetConnection(file("hosts/cloudvideo.tv/embed-cv1003.html")), wrong).execute();
        TestApi.waitUntil(() -> sendvid.playButtons.getVisibility() == View.VISIBLE && cloudvideo.playButtons.getVisibility() == View.VISIBLE
                && wrong.notWorkingLayout.getVisibility() == View.VISIBLE);
        assertEquals(List.of(file("video/1001/720p.mp4")), sendvid.urls);
        assertEquals(List.of(file("video/1003/720p.mp4")), cloudvideo.urls);
        assertNull(sendvid.qualityLabels);

        // The two-step hosts read the download arguments from the player page, then the direct link
        // from the download page at the host's own address.
        TestApi.routeHttpsToStandIn();
        Episode other = EpisodeTest.open("1012");
        AdapterServers.ServerViewHolder onlystream = row(other, 1), gounlimited = row(other, 2);
        new ServerReader.OnlyStreamRetriever(ServerReader.createGetConnection(file("hosts/onlystream.tv/e/os1012")), onlystream).execute();
        new ServerReader.GoogleDriveRetriever(ServerReader.createGetConnection(file("hosts/gounlimited.to/embed-gu1012.html")), gounlimited).execute();
        TestApi.waitUntil(() -> onlystream.playButtons.getVisibility() == View.VISIBLE && gounlimited.playButtons.getVisibility() == View.VISIBLE);
        assertEquals(List.of(file("video/1012/720p.mp4")), onlystream.urls);
        assertEquals(List.of(file("video/1012/720p.mp4")), gounlimited.urls);

        // Drive's session cookie goes with the video to the player.
        Episode drive = EpisodeTest.open("1011");
        AdapterServers.ServerViewHolder gd = row(drive, 1);
        ServerReader.fetchServers(gd, file("hosts/drive.google.com/file/d/gd1011"), drive, true);
        TestApi.waitUntil(() -> gd.playButtons.getVisibility() == View.VISIBLE);
        String cookie = "DRIVE_STREAM=" + Integer.toHexString("gd1011".hashCode());
        assertEquals(cookie, gd.cookie);
        TestApi.install("com.mxtech.videoplayer.ad");
        assertArrayEquals(new String[]{"Cookie", cookie}, tap(gd, R.id.mx_player).getStringArrayExtra("headers"));
    }
}
