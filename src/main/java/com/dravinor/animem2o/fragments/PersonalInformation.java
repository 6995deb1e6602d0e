package com.dravinor.animem2o.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.api.ApiClient;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.ResponseBody;

/**
 * Step of a StepperLayout flow that collects full name, username, birth date and sex. verifyStep()
 * checks the fields locally, then onNextClicked asks the server about the username before the flow
 * moves on.
 */
public class PersonalInformation extends Fragment implements BlockingStep {

    // UI references.
    private EditText fullNameInput;
    private EditText usernameInput;
    private EditText birthDateInput;
    private RadioGroup sexGroup;

    private DatePickerDialog datePickerDialog;
    private NestedScrollView scrollView;

    public PersonalInformation() {
        // Required empty public constructor
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_personal_information, container, false);
        // UTC calendar seeded with today (UTC) and moved back twelve years. Its year, month and day
        // become the date the picker opens on, while the upper limit set below stays at today
        // itself.
        Calendar maxDateCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long todayMillis = MaterialDatePicker.todayInUtcMilliseconds() ;
        maxDateCalendar.setTimeInMillis(todayMillis);
        // roll changes only the year field, so month and day normally carry over: a seed in year Y
        // opens the picker in year Y-12 on the same month and day.
        maxDateCalendar.roll(Calendar.YEAR, -12);

        int mYear = maxDateCalendar.get(Calendar.YEAR);
        int mMonth = maxDateCalendar.get(Calendar.MONTH);
        int mDay = maxDateCalendar.get(Calendar.DAY_OF_MONTH);

        // Initialize the DatePickerDialog with a callback thats called when a date is set.
        datePickerDialog = new DatePickerDialog(container.getContext(),
                DatePickerDialog.THEME_HOLO_DARK,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year,
                        int month, int day) {

                        // Set the Selected Date in Select date Calendar
                        maxDateCalendar.set(year,month,day);

                        // Convert the date in milliseconds and pass it to format() , and display it on screen.
                        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        f.setTimeZone(maxDateCalendar.getTimeZone());
                        birthDateInput.setText(f.format(maxDateCalendar.getTimeInMillis()));
                        // Dropping focus lets the next tap gain focus again and reopen the picker,
                        // since the listener below reacts only to a focus change.
                        birthDateInput.clearFocus();

                    }
                }, mYear, mMonth, mDay);

        // Dismiss and cancel clear focus for the same reason as after a date is set.
        datePickerDialog.setOnDismissListener(new DatePickerDialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                birthDateInput.clearFocus();
            }
        });

        datePickerDialog.setOnCancelListener(new DatePickerDialog.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                birthDateInput.clearFocus();
            }
        });

        // make it impossible for the user to select a date
        // that is in the future compared to the current date.
        datePickerDialog.getDatePicker().setMaxDate(todayMillis);

        // Initialize scroll view to scroll it if the user-name/sex group is in the non visible location.
        scrollView    = (NestedScrollView) view.findViewById(R.id.scroll_my_fragment);

        // Init the ui elements.
        fullNameInput = (EditText) view.findViewById(R.id.input_fullname);
        usernameInput = (EditText) view.findViewById(R.id.input_username);
        birthDateInput = (EditText) view.findViewById(R.id.input_birth_date);
        birthDateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange (View view, boolean hasFocus) {
                // Reacts only on gaining focus. A non-empty field that already parses as a date
                // keeps focus for typing. An empty or malformed value opens the picker instead.
                if (hasFocus) {
                    //noinspection ConstantConditions
                    if ((birthDateInput.getText().length() != 0) && isValidDate(birthDateInput.getText().toString()))
                        return;
                    datePickerDialog.show();
                }
            }
        });
        sexGroup = (RadioGroup) view.findViewById(R.id.input_sex);

        return view;
    }


    /**
     * Returns null when every field passes. Fields that can show an inline error return
     * VerificationError("FAILURE"). The sex group has no inline error, so its VerificationError carries the message itself. Checks
     * stop at the first failure, and that field also takes focus.
     */
    @Override
    public VerificationError verifyStep () {
        String fullname = fullNameInput.getText().toString();
        String username = getUsername();
        String birthDate = birthDateInput.getText().toString();

        // check fullname
        if (TextUtils.isEmpty(fullname) || fullname.length() < 3 || fullname.length() > 20) {

            fullNameInput.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_input));
            fullNameInput.setError("الاسم الكامل يجب أن يتراوح بين 3 و 20 حرف.");
            fullNameInput.requestFocus();
            return new VerificationError("FAILURE");
        } else fullNameInput.setError(null);


        // check username
        if (TextUtils.isEmpty(username) || username.length() < 3 || username.length() > 20) {
            usernameInput.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_input));
            usernameInput.setError("الاسم المستعار يجب أن يتراوح بين 3 و 20 حرف.");
            usernameInput.requestFocus();
            return new VerificationError("FAILURE");
        } else usernameInput.setError(null);

        // check date
        if (TextUtils.isEmpty(birthDate) || !isValidDate(birthDate)) {

            birthDateInput.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_input));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // The example shown to the user is today's date in the same yyyy-MM-dd pattern the
            // check expects.
            String currentDate = sdf.format(Calendar.getInstance().getTime());
            birthDateInput.setError("يرجى ملأ خانة التاريخ بشكل صحيح \n  ( كمثال : "+ currentDate + " )");
            birthDateInput.requestFocus();
            return new VerificationError("FAILURE");
        } else birthDateInput.setError(null);


        // check that a sex is selected.
        if (sexGroup.getCheckedRadioButtonId() == -1 ) {
            sexGroup.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_input));

            // getTop is relative to the direct parent. Adding the grandparent's top gives the
            // group's offset one level further up, which is used as the scroll target.
            final View parent   = (View) sexGroup.getParent().getParent();
            int top = parent.getTop() + sexGroup.getTop();
            scrollView.smoothScrollTo(0, top);

            return new VerificationError("يرجى اختيار جنسك.");
        }

        return null;
    }

    /**
     * Every outcome calls hideProgress(). Only the success path first calls goToNextStep(), so
     * that happens only when "Error" is empty and response.content equals "success".
     */
    @Override
    public void onNextClicked (final StepperLayout.OnNextClickedCallback callback) {

        callback.getStepperLayout().showProgress("Operation in progress, please wait...");

        ApiClient.getSystemService().duplicate_username(
                "member",
                "duplicate_username",
                getUsername()
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse (Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful() && response.body() != null) {

                    try {

                        JsonElement json = new JsonParser().parse(response.body().string());

                        final String error = json.getAsJsonObject().get("Error").getAsString();
                        final String content = json.getAsJsonObject().get("response").getAsJsonObject().get("content").getAsString();

                        if (error.isEmpty() && (content.equals("success"))) {

                            callback.goToNextStep();
                            callback.getStepperLayout().hideProgress();

                        } else {

                            callback.getStepperLayout().hideProgress();
                            // An empty "Error" with any other content is read as the username
                            // being taken and is shown on the field. A non-empty "Error" is shown
                            // as a toast, and the field error is cleared.
                            if (error.isEmpty()) {

                                usernameInput.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_input));
                                usernameInput.setError("الاسم المستعار المدخل مستعمل قبلا.");

                            } else {

                                usernameInput.setError(null);
                                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (IOException | RuntimeException e) {
                        // A reply that is not the expected JSON ends the same way as an unreadable body.
                        callback.getStepperLayout().hideProgress();
                        Toast.makeText(
                                getContext(),
                                "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا.",
                                Toast.LENGTH_LONG
                        ).show();
                    }
                } else {

                    callback.getStepperLayout().hideProgress();
                    Toast.makeText(
                            getContext(),
                            "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا.",
                            Toast.LENGTH_LONG
                    ).show();
                }
            }

            @Override
            public void onFailure (Call<ResponseBody> call, Throwable t) {

                callback.getStepperLayout().hideProgress();
                Toast.makeText(
                        getContext(),
                        "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا.",
                        Toast.LENGTH_LONG
                ).show();
            }
        });
    }

    @Override
    public void onDestroy () {
        super.onDestroy();

        // Dropping the reference lets the dialog, built on the container's context, go with the
        // fragment.
        if (datePickerDialog != null) {
            datePickerDialog = null;
        }
    }

    /**
     * Going back or completing needs no checks, so the callback runs at once.
     */
    @Override
    public void onCompleteClicked (StepperLayout.OnCompleteClickedCallback callback) {
        callback.complete();
    }

    @Override
    public void onBackClicked (StepperLayout.OnBackClickedCallback callback) {
        callback.goToPrevStep();
    }

    @Override
    public void onError (VerificationError error) {

    }

    @Override
    public void onSelected () {

    }

    /**
     * Non-lenient parsing rejects out-of-range parts such as month 13 or day 32 instead of rolling
     * them into the next month or year. Locale.US keeps digit parsing independent of the device
     * locale.
     */
    public final boolean isValidDate (String dateToValidate) {

        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        sdf.setLenient(false);

        try {

            //if not valid, it will throw ParseException
            sdf.parse(dateToValidate);
        }
        catch (ParseException e) {

            return false;
        }

        return true;
    }

    public String getUsername () {
        return usernameInput.getText().toString();
    }

    public EditText getFullNameInput () {
        return fullNameInput;
    }

    public EditText getBirthDateInput () {
        return birthDateInput;
    }

    public RadioGroup getSexGroup () {
        return sexGroup;
    }
}
