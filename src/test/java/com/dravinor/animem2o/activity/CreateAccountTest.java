/*
 * Tests the three-step sign-up stepper, with the steps AccountSettings, PersonalInformation and
 * AboutYou, against TestApi's server. Helpers fill one step, tap Next and wait for the button to
 * be enabled again, so that the server check has ended before the pager index is read. Each step
 * must stop on invalid input and on a server refusal. Complete must create the member and go home.
 * A run in a time zone west of UTC and a right-to-left run check that the date and the step order
 * survive.
 */
package com.dravinor.animem2o.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.TestApi;
import com.dravinor.animem2o.fragments.AboutYou;
import com.dravinor.animem2o.fragments.AccountSettings;
import com.dravinor.animem2o.fragments.PersonalInformation;
import com.google.gson.JsonObject;
import com.stepstone.stepper.BlockingStep;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import stubs.api.ApiStore;
import stubs.api.Reply;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest {

    private CreateAccount screen;

    @Rule
    public final ExternalResource api = TestApi.rule();

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(CreateAccount.class).setup().get();
        // Creating the activity leaves a dialog showing, so it is dismissed here; later
        // ShadowDialog.getLatestDialog calls then find the date picker.
        ShadowDialog.getLatestDialog().dismiss();
        TestApi.settle(200);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockingStep> T step(Class<T> type) {
        for (BlockingStep step : screen.steps) if (type.isInstance(step)) return (T) step;
        throw new AssertionError(type);
    }

    private int current() {
        // The stepper's ViewPager position, which the tests use as an index into screen.steps.
        return ((ViewPager) screen.stepper.findViewById(R.id.ms_stepPager)).getCurrentItem();
    }

    /** Taps Next and waits until the stepper has let go of its progress panel. */
    private void next(int button) {
        View view = screen.stepper.findViewById(button);
        view.performClick();
        // Waiting on this button's own enabled state keeps the tests from reading the pager while
        // a server check is still running.
        TestApi.waitUntil(view::isEnabled);
    }

    private EditText username() {
        return screen.findViewById(R.id.input_username);
    }

    private void accountSettings(String mail, String password, String again) {
        AccountSettings account = step(AccountSettings.class);
        account.emailInput.setText(mail);
        account.passwordInput.setText(password);
        account.verifyPasswordInput.setText(again);
        next(R.id.ms_stepNextButton);
    }

    private void personalInformation(String username) {
        PersonalInformation personal = step(PersonalInformation.class);
        personal.getFullNameInput().setText("ليلى حسن");
        username().setText(username);
        // Focusing the birth date field is what opens the DatePickerDialog.
        personal.getBirthDateInput().requestFocus();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // DatePicker months count from 0, so 4 is May and the date shown is 2000-05-15.
        picker.updateDate(2000, 4, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApi.waitUntil(() -> !picker.isShowing());
        personal.getSexGroup().check(R.id.signup_sex_female);
        next(R.id.ms_stepNextButton);
    }

    @Test
    @Config(qualifiers = "ar")
    public void rightToLeftSignUpStillStartsWithTheAccountStep() {
        // Right to left the steps are listed last first, and the stepper walks them from the right.
        assertEquals(AccountSettings.class, screen.steps.get(current()).getClass());
        // Valid account details move the stepper to the personal step, which confirms that Next
        // follows the flipped order.
        accountSettings("layla@example.com", "secret-123", "secret-123");
        assertEquals(PersonalInformation.class, screen.steps.get(current()).getClass());
    }

    @Test
    public void newMemberSignsUpThroughTheThreeSteps() {
        TimeZone zone = TimeZone.getDefault();
        // West of UTC, where a date built at UTC midnight reads as the day before.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            accountSettings("layla@example.com", "secret-123", "secret-123");
            assertEquals(1, current());
            personalInformation("layla");
            // Under New York time the field must still read the 15th, not the 14th.
            assertEquals("2000-05-15", step(PersonalInformation.class).getBirthDateInput().getText().toString());
        } finally {
            // Restored in finally, so that later tests run in the usual zone even if an assertion
            // here fails.
            TimeZone.setDefault(zone);
        }
        assertEquals(2, current());
        AboutYou about = step(AboutYou.class);
        about.firstInput.setText("ليلى");
        about.secondInput.setText("مصر");
        about.thirdInput.setText("الرسم");
        about.fourthInput.setText("مهندسة");
        // The last step has a Complete button instead of Next.
        screen.stepper.findViewById(R.id.ms_stepCompleteButton).performClick();

        Intent home = TestApi.awaitStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(screen.getString(R.string.create_activity_auth_succ), screen.authText.getText().toString());
        // Every value typed across the three steps must reach the stored member unchanged.
        ApiStore.Member member = TestApi.server.store().memberByLogin("layla@example.com");
        assertEquals("layla", member.username);
        assertEquals("secret-123", member.password);
        assertEquals("ليلى حسن", member.fullname);
        assertEquals("2000-05-15", member.birthDate);
        assertEquals("female", member.sex);
        assertEquals("ليلى", member.realName);
        assertEquals("مصر", member.country);
        assertEquals("الرسم", member.hobbies);
        assertEquals("مهندسة", member.job);
    }

    @Test
    public void eachStepStopsOnItsRulesAndTheServerErrorIsShown() {
        AccountSettings account = step(AccountSettings.class);
        // A malformed address is flagged on the field itself, with no toast.
        accountSettings("not-an-address", "secret-123", "secret-123");
        assertNotNull(account.emailInput.getError());
        assertNull(ShadowToast.getTextOfLatestToast());
        accountSettings("layla@example.com", "short", "short");
        assertEquals("يجب أن تكون كلمة السر بين 8 و 20 حروف و أرقام.", ShadowToast.getTextOfLatestToast());
        accountSettings("layla@example.com", "secret-123", "secret-124");
        assertEquals("كلمة السر في خانة التأكيد غير متطابقة مع كلمة التي تم إدخالها.", ShadowToast.getTextOfLatestToast());
        // This address is refused as taken by the server's duplicate email check, and the stepper
        // stays on step 0.
        accountSettings("Member@example.com", "secret-123", "secret-123");
        assertEquals("هناك مستخدم بهذا البريد الإلكتروني متواجد بالفعل.", account.emailInput.getError().toString());
        assertEquals(0, current());
        accountSettings("layla@example.com", "secret-123", "secret-123");
        assertEquals(1, current());

        // The username member is refused as taken, and the stepper stays on step 1 until another
        // name passes.
        personalInformation("member");
        assertEquals("الاسم المستعار المدخل مستعمل قبلا.", username().getError().toString());
        assertEquals(1, current());
        username().setText("layla");
        next(R.id.ms_stepNextButton);
        assertEquals(2, current());

        AboutYou about = step(AboutYou.class);
        // A 2-character first answer, and then a 2-character fourth answer, each block Complete
        // with a field error; empty answers pass.
        about.firstInput.setText("لي");
        screen.stepper.findViewById(R.id.ms_stepCompleteButton).performClick();
        assertNotNull(about.firstInput.getError());
        about.firstInput.setText("");
        about.fourthInput.setText("ab");
        screen.stepper.findViewById(R.id.ms_stepCompleteButton).performClick();
        assertNotNull(about.fourthInput.getError());
        about.fourthInput.setText("");

        // Someone else takes the address before Complete: the server refuses and says why.
        ApiStore.Member other = new ApiStore.Member();
        // The same address is added for another member after step 0 accepted it, so only the
        // server's check on Complete can catch it.
        other.id = 9;
        other.mail = "layla@example.com";
        other.username = "someone";
        other.password = "whatever1";
        TestApi.server.store().members.add(other);
        screen.stepper.findViewById(R.id.ms_stepCompleteButton).performClick();
        TestApi.waitUntil(() -> screen.progressAuth.getVisibility() == View.GONE);
        assertEquals("هناك مستخدم بهذا البريد الإلكتروني متواجد بالفعل.", ShadowToast.getTextOfLatestToast());
        // The refusal starts no activity.
        assertNull(TestApi.nextStarted());
    }

    @Test
    public void aCheckReplyThatIsNotTheExpectedJsonEndsLikeAFailedCheck() {
        String failed = "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا.";
        TestApi.server.on("member", "duplicate_email", request -> new JsonObject()); // no "Error", no "response"
        accountSettings("layla@example.com", "secret-123", "secret-123");
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(0, current());

        // A success reply lets the email check pass, so that the username check can be tested
        // next.
        TestApi.server.on("member", "duplicate_email", request -> Reply.content("success"));
        accountSettings("layla@example.com", "secret-123", "secret-123");
        ShadowToast.reset();
        TestApi.server.on("member", "duplicate_username", request -> new JsonObject());
        personalInformation("layla");
        // The username check fails on the unreadable reply with the same toast, and the stepper
        // stays on step 1.
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(1, current());
    }
}
