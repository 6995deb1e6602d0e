/*
 * Exercises the Login screen against the stub API: a correct sign-in, the help dialog and its
 * links, local field checks, server refusals, and a reply of an unexpected type. The attempt
 * helper fills the email and password inputs and clicks the button. Tests then read field errors,
 * toasts, the started intent, and the default shared preferences that a successful login fills.
 * TestApi.server.on swaps the stub's handler for a module and action name, to simulate replies the
 * stub would not give by default.
 */
package com.dravinor.animem2o.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.api.Reply;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * App-wide default preferences, where Login keeps the session after success. The tests read
     * them back to prove what was or was not saved.
     */
    private SharedPreferences prefs;

    @Rule
    public final ExternalResource api = TestApi.rule();

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Each call builds a new, resumed Login, so tests that open several screens get independent
     * instances.
     */
    private static Login open() {
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    private static void attempt(Login login, String user, String password) {
        login.emailInput.setText(user);
        login.passwordInput.setText(password);
        login.loginButton.performClick();
    }

    @Test
    public void memberLogsInAndLandsOnHome() {
        // Gives member 1 a picture URL before logging in, so the test can check that the picture
        // is copied into preferences.
        TestApi.server.store().member("1").picture = "http://localhost/files/members/1/me.png";
        Login login = open();
        // These are the credentials of seeded member 1. Success must store username "member", id 1
        // and token "seed-token-1", and it must mark the state as logged in.
        attempt(login, "member@example.com", "member123");
        Intent next = TestApi.awaitStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The status text shows the success string by the time home has been started.
        assertEquals(login.getString(R.string.login_activity_auth_succ), login.authText.getText().toString());
        assertTrue(prefs.getBoolean(Login.loginStateKey, false));
        assertEquals("member@example.com", prefs.getString(Login.mailLoginKey, null));
        assertEquals("member", prefs.getString(Login.usernameLoginKey, null));
        assertEquals(1, prefs.getInt(Login.useridLoginKey, -1));
        assertEquals("seed-token-1", prefs.getString(Login.tokenLoginKey, null));
        assertEquals("http://localhost/files/members/1/me.png", prefs.getString(Login.pictureLoginKey, null));
        assertTrue(login.isFinishing());
    }

    @Test
    public void helpShowsOnFirstVisitAndFromTheMenuAndLinksOpenTheirScreens() {
        // The first open shows the help dialog on its own, and it is dismissed before the next
        // open.
        open();
        Dialog first = ShadowDialog.getLatestDialog();
        assertNotNull(first);
        assertTrue(first.isShowing());
        first.dismiss();

        // A second open does not show help by itself, so the first visit must have been recorded
        // somewhere that persists across instances. The menu's help item brings the dialog back.
        Login again = open();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(again).clickMenuItem(R.id.help);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The two arrays are parallel: the link at index i must open the class at the same index.
        // Login finishes after each link.
        int[] links = {R.id.link_signup, R.id.link_reset_password, R.id.link_singup_email};
        Class<?>[] screens = {CreateAccount.class, Lost_Password.class, Email_Activation.class};
        for (int i = 0; i < links.length; i++) {
            Login screen = open();
            screen.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), TestApi.nextStarted().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void fieldsAreCheckedAndServerRefusalsShown() {
        Login login = open();
        // An empty email gets an error on the email field only, while the valid password stays
        // clean.
        attempt(login, "", "member123");
        assertNotNull(login.emailInput.getError());
        assertNull(login.passwordInput.getError());
        // "member" without an @ passes the email check, so usernames are accepted there. The
        // seven-character password is refused, and so is the 21-character one next. The
        // nine-character "member123" and the fourteen-character "wrong-password" pass.
        attempt(login, "member", "1234567");
        assertNull(login.emailInput.getError());
        assertNotNull(login.passwordInput.getError());
        attempt(login, "member", "123456789012345678901");
        assertNotNull(login.passwordInput.getError());
        // After a short wait the button is still enabled and no login state is stored, so none of
        // the refused attempts reached the server.
        TestApi.settle(300);
        assertTrue(login.loginButton.isEnabled());
        assertFalse(prefs.getBoolean(Login.loginStateKey, false));

        // The fields are valid but the password is wrong, so the request is sent and the server's
        // refusal text is shown as a toast. The button becomes usable again, and nothing is stored
        // or started.
        attempt(login, "member", "wrong-password");
        assertNull(login.passwordInput.getError());
        TestApi.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("البريد الإلكتروني أو كلمة السر غير صحيحة.", ShadowToast.getTextOfLatestToast());
        assertTrue(login.loginButton.isEnabled());
        assertFalse(prefs.getBoolean(Login.loginStateKey, false));
        assertNull(TestApi.nextStarted());
    }

    @Test
    public void replyOfAnotherTypeWithoutErrorLetsTheUserTryAgain() {
        // Replaces the stub's Login handler with an error reply that has an empty message and a
        // response of type "pending". Login must fall back to its generic failure toast, hide the
        // progress and re-enable the button.
        TestApi.server.on("member", "Login", request -> {
            JsonObject response = new JsonObject();
            response.addProperty("type", "pending");
            return Reply.error("", response);
        });
        Login login = open();
        attempt(login, "member@example.com", "member123");
        TestApi.waitUntil(() -> login.loginButton.isEnabled());
        assertEquals(android.view.View.GONE, login.authProgress.getVisibility());
        assertEquals("حصل خطأ أثناء محاولة تسجيل الدخول يرجى المحاولة لاحقا.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean(Login.loginStateKey, false));
    }
}
