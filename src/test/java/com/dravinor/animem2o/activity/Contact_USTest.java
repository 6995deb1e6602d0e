/*
 * Tests the contact form, which a controller builds fresh for each test. The helpers type into
 * fields, read texts back, and tap send, returning the error text shown at once. Send therefore
 * has to check the fields synchronously, one after another. The tests cover the character
 * counters, the order of the field checks, and what a sent message leaves in the ApiStore. They
 * also cover the result dialog that leads home, the reset on pause and resume, and the Data_Error
 * screen for a reply that cannot be read.
 */
package com.dravinor.animem2o.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.ApiStore;

@RunWith(RobolectricTestRunner.class)
public class Contact_USTest {

    /**
     * Kept so that a test can drive pause and resume on the same activity.
     */
    private ActivityController<Contact_US> controller;
    private Contact_US screen;

    @Rule
    public final ExternalResource api = TestApi.rule();

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Contact_US.class).setup();
        screen = controller.get();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String send() {
        screen.findViewById(R.id.send_contact).performClick();
        // Read right after the click; only a failed check shows its text here, since a send that
        // passes goes on to the server.
        return text(R.id.Error_Text);
    }

    private void sendAQuestion() {
        // Fills every field with a value that passes its check and picks the question category,
        // for tests that need one message through.
        type(R.id.contact_email, "reader@example.com");
        type(R.id.contact_name, "Salim");
        type(R.id.contact_country, "Morocco");
        screen.findViewById(R.id.contact_category_question).performClick();
        type(R.id.contact_title, "Question");
        type(R.id.contact_desc, "When is the next season?");
        send();
    }

    @Test
    public void sentMessageIsStoredAndTheResultDialogLeadsHome() {
        type(R.id.contact_email, "reader@example.com");
        type(R.id.contact_name, "Salim");
        // Counters read limit then length: 100 for the name, and Salim has 5 characters.
        assertEquals("100 / 5", text(R.id.counter_contact_name));
        // An edit in the middle of the text still counts the whole text.
        ((EditText) screen.findViewById(R.id.contact_name)).getText().insert(0, "Al ");
        // Inserting "Al " at index 0 gives "Al Salim", 8 characters, so the counter follows edits
        // anywhere in the text, not only typing at the end.
        assertEquals("100 / 8", text(R.id.counter_contact_name));
        type(R.id.contact_country, "Morocco");
        // Country has a limit of 20, title 200 and description 3000, measured on Morocco (7),
        // "Broken episode" (14) and the 32-character description.
        assertEquals("20 / 7", text(R.id.counter_contact_country));
        RadioButton category = screen.findViewById(R.id.contact_category_problem);
        category.performClick();
        type(R.id.contact_title, "Broken episode");
        assertEquals("200 / 14", text(R.id.counter_contact_title));
        type(R.id.contact_desc, "The second server does not play.");
        assertEquals("3000 / 32", text(R.id.counter_contact_desc));

        send();
        // The reply comes back asynchronously, so the test waits until a dialog appears.
        TestApi.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.title_confirmation);
        // Only a non-empty message is required; its wording is not checked.
        assertTrue(message.getText().length() > 0);

        ApiStore.Contact stored = TestApi.server.store().contacts.get(0);
        assertEquals("reader@example.com", stored.email);
        assertEquals("Al Salim", stored.name);
        assertEquals("Morocco", stored.country);
        // The stored category is the label text of the chosen radio button.
        assertEquals(category.getText().toString(), stored.category);
        assertEquals("Broken episode", stored.title);
        assertEquals("The second server does not play.", stored.description);

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApi.settle(200);
        Intent next = TestApi.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fieldsAreCheckedInOrderAndTheFirstFailureIsShown() {
        // An address with no dot in its domain fails first, and the email field is emptied.
        type(R.id.contact_email, "reader@example");
        assertEquals("رجاء قم بإدخال بريد إلكتروني صالح , البريد الإلكتروني الذي أدخلته غير مقبول", send());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.Error_Text).getVisibility());
        assertEquals("", text(R.id.contact_email));

        type(R.id.contact_email, "reader@example.com");
        // Both a 3-character name and, below, a 101-character name fail with the same message,
        // while Alia with 4 characters passes, so the name has a lower bound as well as the limit
        // of 100.
        type(R.id.contact_name, "Ali");
        assertEquals("هذا الاسم غير مقبول لتجاوزه عدد الحروف المقبولة رجاء إعادة المحاولة.", send());
        assertEquals("", text(R.id.contact_name));
        // 101 NUL characters replaced by 'a' give a name one over the limit, and the counter turns
        // minColorRed.
        type(R.id.contact_name, new String(new char[101]).replace('\0', 'a'));
        assertEquals(ContextCompat.getColor(screen, R.color.minColorRed),
                ((TextView) screen.findViewById(R.id.counter_contact_name)).getCurrentTextColor());
        assertEquals("هذا الاسم غير مقبول لتجاوزه عدد الحروف المقبولة رجاء إعادة المحاولة.", send());

        type(R.id.contact_name, "Alia");
        // An empty country fails next; Oman, with 4 characters, passes.
        assertEquals("هذا البلد غير مقبول لتجاوزه عدد الحروف المقبولة رجاء إعادة المحاولة.", send());
        type(R.id.contact_country, "Oman");
        assertEquals("لم يتم اختيار صنف الرسالة رجاء قم بتحديد صنف رسالتك", send());
        screen.findViewById(R.id.contact_category_other).performClick();
        // A 3-character title fails and a 5-character title passes; a 3-character description
        // fails.
        type(R.id.contact_title, "Hey");
        assertEquals("هذا العنوان غير مقبول لتجاوزه عدد الحروف المقبولة رجاء إعادة المحاولة.", send());
        type(R.id.contact_title, "Hello");
        type(R.id.contact_desc, "abc");
        assertEquals("هذه الرسال غير مقبول لتجاوزه عدد الحروف المقبولة رجاء إعادة المحاولة.", send());
        // Title and description keep their text on failure.
        assertEquals("Hello", text(R.id.contact_title));
        assertEquals("abc", text(R.id.contact_desc));

        // Gives any request that was started time to arrive before checking that no message was
        // stored.
        TestApi.settle(300);
        assertTrue(TestApi.server.store().contacts.isEmpty());
    }

    @Test
    public void leavingTheScreenClearsTheFormAndItCanBeSentAgain() {
        type(R.id.contact_email, "reader@example.com");
        type(R.id.contact_name, "Salim");
        // With email and name valid and country left empty, the country check is the first to
        // fail.
        assertEquals("هذا البلد غير مقبول لتجاوزه عدد الحروف المقبولة رجاء إعادة المحاولة.", send());
        screen.findViewById(R.id.contact_category_question).performClick();

        // Pausing and resuming empties the fields, resets the counters to 0, clears the error text
        // and unchecks every category.
        controller.pause().resume();
        assertEquals("", text(R.id.contact_email));
        assertEquals("100 / 0", text(R.id.counter_contact_name));
        assertEquals("", text(R.id.Error_Text));
        RadioGroup categories = screen.findViewById(R.id.contact_category_array);
        assertEquals(-1, categories.getCheckedRadioButtonId());

        sendAQuestion();
        // A message sent after the reset reaches the store, so the cleared form still works.
        TestApi.waitUntil(() -> !TestApi.server.store().contacts.isEmpty());
    }

    @Test
    public void unreadableReplyOpensTheDataErrorScreen() {
        // The contact addContact handler answers with an empty JSON object, a reply the screen
        // cannot read.
        TestApi.server.on("contact", "addContact", request -> new JsonObject());
        sendAQuestion();
        assertEquals(Data_Error.class.getName(), TestApi.awaitStarted().getComponent().getClassName());
        assertEquals(View.GONE, screen.progressBar.getVisibility());
        // The screen hides its progress bar, opens Data_Error and finishes.
        assertTrue(screen.isFinishing());
    }
}
