/*
 * Tests the Profile activity for member 1 while logged in: header and tabs, saving account
 * settings and personal information, local and server refusals, and picture and cover uploads
 * through a faked gallery pick. setUp logs in through TestApi, launches Profile with "ID" 1, and
 * waits for its content and save button, so each test starts from a loaded page. Saves are checked
 * against the stub store's member object and the token kept in preferences. Uploads go through
 * pick: it grants storage permission, registers a provider under the "media" authority, clicks the
 * button, and answers the chooser with a content URI that the provider resolves to a temporary
 * file.
 */
package com.dravinor.animem2o.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.preference.PreferenceManager;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.TestApi;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.api.ApiFiles;
import stubs.api.ApiStore;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** The device's media store as the picker's result points into it: one image, at a file path. */
    public static class Media extends ContentProvider {
        /**
         * The path is static because Robolectric creates the provider instance itself, so pick
         * hands the file path over through the class. Subclasses share the field.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI, projection, selection and order are all ignored. Every query returns one
            // row whose DATA column holds the current path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The picked image files live here and are deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SharedPreferences prefs;
    private ApiStore.Member member;
    private Profile profile;

    @Rule
    public final ExternalResource api = TestApi.rule();

    @Before
    public void setUp() {
        // Kept as a live reference: the checks after a save read the values the stub server wrote
        // into this object.
        member = TestApi.server.store().member("1");
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Logging in before the launch gives Profile a stored session. Its token, "seed-token-1",
        // is what later tests expect to stay in place after a failed save.
        TestApi.login();
        profile = TestApi.launch(new Intent(RuntimeEnvironment.getApplication(), Profile.class).putExtra("ID", "1"));
        // Non-null content and a present save button together mean the data loaded and the tab
        // pages were built.
        TestApi.waitUntil(() -> profile.content != null && profile.findViewById(R.id.save_personal_informations) != null);
    }

    private String text(int id) {
        return ((android.widget.TextView) profile.findViewById(id)).getText().toString();
    }

    private EditText field(int id) {
        return profile.findViewById(id);
    }

    /**
     * Waits for both the done text and the hidden progress, so the assertions run only after the
     * whole reply has been handled.
     */
    private void saveAndWaitDone(int button) {
        profile.findViewById(button).performClick();
        TestApi.waitUntil(() -> profile.getString(R.string.profile_activity_done).equals(profile.authText.getText().toString()));
        TestApi.waitUntil(() -> profile.progressAuth.getVisibility() == View.GONE);
    }

    @Test
    public void headerAndTabsShowTheMember() {
        assertEquals(View.VISIBLE, profile.scrollInfo.getVisibility());
        assertEquals("عضو التجربة", text(R.id.alias));
        // The full name is shown inside parentheses with a space on each side.
        assertEquals("( سامي علي )", text(R.id.fullname));
        assertEquals("2024-07-17 21:00:00", text(R.id.last_visit));
        assertEquals("male", text(R.id.sex));
        assertEquals("120", text(R.id.number_points));
        assertEquals("عضو", text(R.id.rank));
        assertEquals("2023-01-10", text(R.id.join_us));
        assertEquals("1", text(R.id.number_favorites));
        assertEquals("1", text(R.id.number_done));
        assertEquals("2", text(R.id.number_rating));
        assertEquals(2, profile.tabLayout.getTabCount());
        assertEquals("member", field(R.id.input_username).getText().toString());
        assertEquals("member@example.com", field(R.id.input_email).getText().toString());
        assertEquals(R.id.male, ((RadioGroup) profile.findViewById(R.id.input_sex)).getCheckedRadioButtonId());
        assertEquals("أحب أنميات المغامرة.", field(R.id.input_about_you).getText().toString());
        // Question 2's field shows the stored answer at index 1, because answers are kept
        // zero-based, as the save test's index 15 for question 16 confirms.
        assertEquals("ليو", field(R.id.input_question_2).getText().toString());
    }

    @Test
    public void accountSettingsAreSavedAndTheNewTokenStored() {
        // The alias and password change together. The old password must match the seeded
        // "member123", and the new one must match its confirmation.
        field(R.id.input_alias).setText("نجم الأنمي");
        field(R.id.input_old_password).setText("member123");
        field(R.id.input_new_password).setText("newpass123");
        field(R.id.input_verify_new_password).setText("newpass123");
        saveAndWaitDone(R.id.save_account_settings);
        assertEquals("newpass123", member.password);
        assertEquals("نجم الأنمي", member.showName);
        // A password change makes the server issue a new token, and Profile must store it in
        // preferences for later requests.
        assertNotEquals("seed-token-1", member.token);
        assertEquals(member.token, prefs.getString(Login.tokenLoginKey, null));
        assertEquals("نجم الأنمي", text(R.id.alias));
        // The header alias updates in place, and the new-password field is cleared after success.
        assertEquals("", field(R.id.input_new_password).getText().toString());
    }

    @Test
    public void personalInformationIsSaved() {
        String about = "أحب الأنمي منذ الصغر وأتابع كل موسم جديد.";
        field(R.id.input_about_you).setText(about);
        field(R.id.input_question_16).setText("ناروتو");
        saveAndWaitDone(R.id.save_personal_informations);
        assertEquals(about, member.aboutYou);
        // Question 2 was left untouched, and its answer survives the save unchanged.
        assertEquals("ليو", member.questions.get(1));
        assertEquals("ناروتو", member.questions.get(15));
        // The screen's own content model is updated as well, not only the server's copy.
        assertEquals(about, profile.content.getAboutYou());
    }

    @Test
    public void settingsRulesAndServerRefusals() {
        field(R.id.input_old_password).setText("member123");
        // Each of the next four clicks fails one local rule in turn. First a five-character new
        // password, then a confirmation that no longer matches, then an empty old password, and
        // last the two-character alias "ab". The progress never shows, so nothing is sent.
        field(R.id.input_new_password).setText("short");
        field(R.id.input_verify_new_password).setText("short");
        profile.findViewById(R.id.save_account_settings).performClick();
        assertNotNull(field(R.id.input_new_password).getError());
        field(R.id.input_new_password).setText("newpass123");
        profile.findViewById(R.id.save_account_settings).performClick();
        assertNotNull(field(R.id.input_verify_new_password).getError());
        field(R.id.input_verify_new_password).setText("newpass123");
        field(R.id.input_old_password).setText("");
        profile.findViewById(R.id.save_account_settings).performClick();
        assertNotNull(field(R.id.input_old_password).getError());
        field(R.id.input_old_password).setText("member12x");
        field(R.id.input_alias).setText("ab");
        profile.findViewById(R.id.save_account_settings).performClick();
        assertNotNull(field(R.id.input_alias).getError());
        assertEquals(View.GONE, profile.progressAuth.getVisibility());

        // An empty alias passes the local checks, so the wrong old password "member12x" reaches
        // the server. Its refusal appears as a toast, and both the stored password and the token
        // stay unchanged.
        field(R.id.input_alias).setText("");
        profile.findViewById(R.id.save_account_settings).performClick();
        TestApi.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("كلمة السر الحالية غير صحيحة.", ShadowToast.getTextOfLatestToast());
        assertEquals("member123", member.password);
        assertEquals("seed-token-1", prefs.getString(Login.tokenLoginKey, null));

        // The short about text is refused on the spot. After 300 ms the stored text is still the
        // old one, so no request was made.
        field(R.id.input_about_you).setText("قصير جدا");
        profile.findViewById(R.id.save_personal_informations).performClick();
        assertNotNull(field(R.id.input_about_you).getError());
        assertEquals(View.GONE, profile.progressAuth.getVisibility());
        TestApi.settle(300);
        assertEquals("أحب أنميات المغامرة.", member.aboutYou);
    }

    /** Taps the upload button, picks the file as the gallery would hand it back. */
    private void pick(int button, File image) {
        // Permission is granted before the click, so the test follows the path where a picked
        // image is read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Media.path = image.getPath();
        // Registered under "media", the authority of the result URI below. A later test registers
        // MediaWithoutPath under the same authority to change the answer.
        Robolectric.setupContentProvider(Media.class, "media");
        profile.findViewById(button).performClick();
        // The button must start a chooser for a result. Its intent is needed to deliver the result
        // back to that same request.
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/5")));
    }

    @Test
    public void pictureUploadShowsProgressAndTheNewImage() throws Exception {
        File image = folder.newFile("me.png");
        // These bytes are written to the file and kept to compare with what the server serves
        // after the upload.
        byte[] png = ApiFiles.solidPng(200, 200, 200, 40, 40);
        Files.write(image.toPath(), png);
        pick(R.id.upload_profile, image);
        TestApi.waitUntil(() -> profile.getString(R.string.profile_activity_done).equals(profile.authText.getText().toString()));
        // Progress is shown with two decimals and a space before the percent sign, so a finished
        // upload reads "100.00 %".
        assertEquals("100.00 %", profile.progressText.getText().toString());
        // The uploaded URL holds the server port, member 1's folder, a PROFILE_PICTURE_ prefix,
        // digits, a hex-and-dash id and the original .png extension.
        assertTrue(member.picture.matches("http://localhost:\\d+/files/members/1/PROFILE_PICTURE_\\d+_[-0-9a-f]+\\.png"));
        assertEquals(member.picture, profile.content.getPicture());
        // Fetching the file back from the stub server and comparing it byte for byte shows it
        // arrived unchanged.
        try (InputStream served = new URL(member.picture).openStream()) {
            assertArrayEquals(png, served.readAllBytes());
        }
        TestApi.waitUntil(() -> profile.scrollInfo.getVisibility() == View.VISIBLE);
    }

    @Test
    public void coverOverTwoMegabytesIsNotSent() throws Exception {
        File image = folder.newFile("big.png");
        // A small PNG is padded with zeros to 2,600,000 bytes. That is above 2 MB whether a
        // megabyte is read as 2,000,000 or 2,097,152 bytes, so size alone decides the refusal.
        byte[] big = Arrays.copyOf(ApiFiles.solidPng(8, 8, 0, 0, 0), 2_600_000);
        Files.write(image.toPath(), big);
        pick(R.id.upload_cover, image);
        assertEquals("لم يتم رفع الصورة , يجب أن لا يتجاوز حجم الصورة 2MB.", ShadowToast.getTextOfLatestToast());
        TestApi.settle(500);
        // The cover stays empty and the store has no uploads, so the size check runs before any
        // request is made.
        assertEquals("", member.cover);
        assertTrue(TestApi.server.store().uploads.isEmpty());
    }

    /** A provider whose image has no file path column. */
    public static class MediaWithoutPath extends Media {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has only a DISPLAY_NAME column, so a lookup of the DATA path finds
            // nothing.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DISPLAY_NAME});
            cursor.addRow(new Object[]{"me.png"});
            return cursor;
        }
    }

    @Test
    public void unreadableUploadReplyOrAnImageWithoutPathShowsTheUploadError() throws Exception {
        // An empty reply to the upload carries neither success nor error fields, and it must end
        // in the upload error toast with the content shown again.
        TestApi.server.on("member", "upload_picture_profile", request -> new JsonObject());
        File image = folder.newFile("me.png");
        Files.write(image.toPath(), ApiFiles.solidPng(8, 8, 0, 0, 0));
        pick(R.id.upload_profile, image);
        TestApi.waitUntil(() -> "لقد حصل خطأ أثناء محاولة رفع الصورة يرجى  المحاولة من جديد.".equals(ShadowToast.getTextOfLatestToast()));
        TestApi.waitUntil(() -> profile.scrollInfo.getVisibility() == View.VISIBLE);

        // Swaps the provider under the same authority. Permission and the click setup are already
        // in place, so the result is delivered by hand without pick.
        Robolectric.setupContentProvider(MediaWithoutPath.class, "media");
        profile.findViewById(R.id.upload_cover).performClick();
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/6")));
        // An image without a file path gets its own message, different from the one for an
        // unreadable upload reply.
        assertEquals("حصل خطأ أثناء محاول رفع الصورة يرجى المحاولة من جديد.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSaveReplyThatIsNotTheExpectedJsonEndsLikeAFailedSave() {
        // Both save actions are expected to end with this same failure message when the reply is
        // not what they expect.
        String failed = "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا.";
        TestApi.server.on("member", "update_personal_information", request -> new JsonObject()); // no "Error", no "response"
        TestApi.server.on("member", "update_account_settings", request -> new JsonObject());
        field(R.id.input_about_you).setText("أحب الأنمي منذ الصغر وأتابع كل موسم جديد.");
        profile.findViewById(R.id.save_personal_informations).performClick();
        TestApi.waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the latest toast keeps the second wait from passing on the first save's toast.
        ShadowToast.reset();
        field(R.id.input_old_password).setText("member123");
        field(R.id.input_new_password).setText("newpass123");
        field(R.id.input_verify_new_password).setText("newpass123");
        profile.findViewById(R.id.save_account_settings).performClick();
        TestApi.waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // The token in preferences is unchanged, so a failed settings save stores nothing.
        assertEquals("seed-token-1", prefs.getString(Login.tokenLoginKey, null));
    }
}
