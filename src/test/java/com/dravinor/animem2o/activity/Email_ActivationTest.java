/*
 * Tests the email activation screen against the stub API server. Each test first adds a member to
 * the server's store and builds the activity. It then types an address and clicks the button
 * through submit. The tests check the member's activated flag in the store, the intent that gets
 * started, the progress view and button state, and the toasts. The cases are a valid address, an
 * address refused before sending, an address the server does not know, and a reply missing the
 * expected fields.
 */
package com.dravinor.animem2o.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.TestApi;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.api.ApiStore;

@RunWith(RobolectricTestRunner.class)
public class Email_ActivationTest {

    /**
     * This member is kept in the test so its activated flag can be read back after the screen has
     * talked to the server.
     */
    private ApiStore.Member waiting;
    private Email_Activation screen;

    @Rule
    public final ExternalResource api = TestApi.rule();

    @Before
    public void setUp() {
        waiting = new ApiStore.Member();
        waiting.id = 7;
        waiting.mail = "new@example.com";
        waiting.username = "newcomer";
        waiting.password = "newcomer1";
        // The member goes into the store before the activity is built, so the server already knows
        // the address when the first request arrives.
        TestApi.server.store().members.add(waiting);
        screen = Robolectric.buildActivity(Email_Activation.class).setup().get();
    }

    /**
     * Validation runs on the click, so the text must be set before clicking.
     */
    private void submit(String mail) {
        screen.emailInput.setText(mail);
        screen.loginButton.performClick();
    }

    @Test
    public void waitingAccountIsActivatedAndHomeOpens() {
        submit("new@example.com");
        // Waits for the start instead of reading it at once, because the activation reply comes
        // back asynchronously.
        Intent home = TestApi.awaitStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(screen.getString(R.string.lost_password_send), screen.authText.getText().toString());
        assertTrue(waiting.activated);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void badAddressIsRefusedAndServerErrorsShown() {
        // This address has no dot after the "@", so the screen flags it on the field and shows no
        // progress.
        submit("new@example");
        assertNotNull(screen.emailInput.getError());
        assertEquals(View.GONE, screen.progressAuth.getVisibility());
        assertTrue(screen.loginButton.isEnabled());
        // The pause gives any request sent by mistake time to reach the server before the flag is
        // checked.
        TestApi.settle(300);
        assertFalse(waiting.activated);

        submit("nobody@example.com");
        assertNull(screen.emailInput.getError());
        // A well-formed but unknown address passes local validation, so the error text arrives
        // later as a toast from the server's answer.
        TestApi.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("لا يوجد حساب بهذا البريد الإلكتروني.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.progressAuth.getVisibility());
        assertTrue(screen.loginButton.isEnabled());
        assertNull(TestApi.nextStarted());
    }

    @Test
    public void replyWithoutTheExpectedFieldsLetsTheUserTryAgain() {
        // Replaces the Activate_Account handler with one that answers an empty JSON object, so the
        // reply has none of the fields the screen reads.
        TestApi.server.on("member", "Activate_Account", request -> new JsonObject());
        submit("new@example.com");
        // The button being enabled again is the sign that the bad reply has been handled.
        TestApi.waitUntil(() -> screen.loginButton.isEnabled());
        assertEquals("حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.progressAuth.getVisibility());
    }
}
