/*
 * Tests the three information page screens. Each one loads an HTML page from the stub server by
 * the page's name, shows it as text, and makes its links clickable. When loading fails, each
 * starts an error screen with its own class name in the "activity" extra and finishes. A server
 * error leads to Data_Error and an unreachable server leads to Connectivity_Error. A screen that
 * was destroyed before its request failed starts nothing.
 */
package com.dravinor.animem2o.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.TestApi;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    @Rule
    public final ExternalResource api = TestApi.rule();

    /**
     * Adds a known link to the end of the stored page before the screen is built. This way the
     * fetched text always has at least one URL span, and the last span is this link.
     */
    private static void showsPageWithWorkingLink(Class<? extends Activity> screenClass, String page, int textId) {
        String link = "https://example.com/" + page;
        TestApi.server.store().pages.put(page, TestApi.server.store().pages.get(page) + "<p><a href=\"" + link + "\">link</a></p>");
        Activity screen = Robolectric.buildActivity(screenClass).setup().get();
        TextView text = screen.findViewById(textId);
        TestApi.waitUntil(() -> text.getText().length() > 0);
        // The expected text uses Html.fromHtml in compact mode, so the check holds whatever markup
        // the page already had.
        String plain = Html.fromHtml(TestApi.server.store().pages.get(page), Html.FROM_HTML_MODE_COMPACT).toString();
        assertEquals(plain, text.getText().toString());
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.getText().length(), URLSpan.class);
        // Clicking a URLSpan starts an ACTION_VIEW intent for its URL.
        links[links.length - 1].onClick(text);
        Intent opened = TestApi.nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
    }

    @Test
    public void eachPageShowsItsTextWithWorkingLinks() {
        showsPageWithWorkingLink(PrivacyPolicy.class, "privacy_policy", R.id.privacy_policy_information);
        showsPageWithWorkingLink(TermesConditions.class, "termes_and_conditions", R.id.termes_and_conditions_information);
        showsPageWithWorkingLink(WhoAreUs.class, "aboutus", R.id.about_us_information);
    }

    /**
     * The screen is only built here. The error screen start is then awaited because the failure is
     * reported asynchronously.
     */
    private static void errorOpens(Class<? extends Activity> screenClass, Class<?> errorScreen) {
        Activity screen = Robolectric.buildActivity(screenClass).setup().get();
        Intent next = TestApi.awaitStarted();
        assertEquals(errorScreen.getName(), next.getComponent().getClassName());
        assertEquals(screenClass.getName(), next.getStringExtra("activity"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loadErrorsOpenTheErrorScreens() {
        // The server answers with an error status: the data error screen.
        TestApi.server.on("privacy_policy", "", request -> {
            throw new IllegalStateException("broken page");
        });
        errorOpens(PrivacyPolicy.class, Data_Error.class);
        TestApi.server.on("aboutus", "", request -> {
            throw new IllegalStateException("broken page");
        });
        errorOpens(WhoAreUs.class, Data_Error.class);
        // No server: the connectivity error screen.
        TestApi.stop();
        errorOpens(TermesConditions.class, Connectivity_Error.class);
        errorOpens(WhoAreUs.class, Connectivity_Error.class);
    }

    @Test
    public void connectionLostAfterTheUserLeftOpensNoErrorScreen() {
        // The handler holds the reply for 30 seconds, so the request is still pending while the
        // activity is destroyed and the server is stopped.
        TestApi.server.on("termes_and_conditions", "", request -> {
            try {
                Thread.sleep(30_000);
            } catch (InterruptedException ignored) {
            }
            return new JsonObject();
        });
        // The whole lifecycle runs down to destroy before the request can end.
        Robolectric.buildActivity(TermesConditions.class).setup().pause().stop().destroy();
        TestApi.stop();
        // The pause gives the failed request two seconds to report. Nothing being started shows
        // that the destroyed screen ignored the failure.
        TestApi.settle(2000);
        assertNull(TestApi.nextStarted());
    }
}
