/*
 * Opens the News activity for a post id given as the "ID" extra, waits until its content is shown,
 * then checks what it displays and starts. The stub server serves post pages, images and trailer
 * pages from its own port, so expected URLs are built with base(). One test covers the title, body
 * text, inline image loading and the share chooser. The others cover the trailer button: it stays
 * hidden without a trailer or a video, otherwise it plays the video and prefers a specific player
 * package when one is installed.
 */
package com.dravinor.animem2o.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.TestApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.api.ApiStore;

/** The news page: post, HTML with its images, share, trailer. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Rule
    public final ExternalResource api = TestApi.rule();

    /**
     * Returns only after scrollInfo is visible, which is taken as the point where the post has
     * loaded, so callers can assert at once.
     */
    private static News open(String id) {
        News page = TestApi.launch(new Intent(RuntimeEnvironment.getApplication(), News.class).putExtra("ID", id));
        TestApi.waitUntil(() -> page.scrollInfo.getVisibility() == View.VISIBLE);
        return page;
    }

    /**
     * The port is chosen when the server runs, so any absolute URL in an expectation must include
     * it.
     */
    private static String base() {
        return "http://localhost:" + TestApi.server.port() + "/";
    }

    @Test
    public void postShowsImageTitleAndHtmlWithItsImagesAndSharesTitleAndLink() {
        // Post 3001 is seeded with HTML that contains the quoted sentence and at least one image.
        ApiStore.News post = TestApi.server.store().newsPost("3001");
        News page = open("3001");
        assertEquals(post.title, page.titleView.getText().toString());
        assertTrue(page.postView.getText().toString().contains("أعلن ستوديو الفجر"));
        // Takes the first ImageSpan in the body. The wait below holds until that span's drawable
        // has a real width and the header background is a bitmap, which means both images were
        // downloaded.
        ImageSpan image = ((Spanned) page.postView.getText()).getSpans(0, page.postView.length(), ImageSpan.class)[0];
        TestApi.waitUntil(() -> image.getDrawable().getBounds().width() > 0
                && page.postBackground.getDrawable() instanceof BitmapDrawable);

        shadowOf(page).clickMenuItem(R.id.share_post);
        // Sharing goes through a chooser, so the send intent itself is the chooser's EXTRA_INTENT.
        Intent shared = TestApi.awaitStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(post.title, shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is a bracketed section label, a blank line, the title, a blank line, and
        // the post's page URL under files/news.
        assertEquals("[أخبار الأنمي]\n\n" + post.title + "\n\n" + base() + "files/news/3001.html",
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trailerButtonPlaysTheVideoFoundOnTheTrailerPage() {
        // Post 3002 has a trailer page that names a video, so the button appears once that page
        // has been fetched and read.
        News page = open("3002");
        TestApi.waitUntil(() -> page.trailerButton.getVisibility() == View.VISIBLE);

        page.trailerButton.performClick();
        Intent played = TestApi.awaitStarted();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertEquals("video/*", played.getType());
        assertEquals(base() + "files/news/3002/trailer.mp4", played.getDataString());
    }

    @Test
    public void noTrailerButtonWithoutATrailerOrWithoutAVideoOnItsPage() {
        // Post 3003 has no trailer. Waiting 1.5 seconds gives any lookup time to finish, so GONE
        // is checked after it would have changed.
        News withoutTrailer = open("3003");
        TestApi.settle(1500);
        assertEquals(View.GONE, withoutTrailer.trailerButton.getVisibility());

        TestApi.server.store().newsPost("3001").trailer = "news/3001.html"; // a page naming no video
        News withoutVideo = open("3001");
        TestApi.settle(1500);
        assertEquals(View.GONE, withoutVideo.trailerButton.getVisibility());
    }

    @Test
    public void trailerGoesToMxPlayerProBeforeTheFreeOne() {
        // With both player packages installed, the "pro" one must win even though the other was
        // installed first.
        TestApi.install("com.mxtech.videoplayer.ad");
        TestApi.install("com.mxtech.videoplayer.pro");
        News page = open("3002");
        TestApi.waitUntil(() -> page.trailerButton.getVisibility() == View.VISIBLE);

        page.trailerButton.performClick();
        Intent played = TestApi.awaitStarted();
        assertEquals("com.mxtech.videoplayer.ActivityScreen", played.getComponent().getClassName());
        assertEquals("application/x-mpegURL", played.getType());
        assertEquals(base() + "files/news/3002/trailer.mp4", played.getDataString());
        assertEquals(page.postTitle, played.getStringExtra("title"));
    }
}
