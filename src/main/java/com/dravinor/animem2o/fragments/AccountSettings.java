/*
 * Provides the account step of a stepstone StepperLayout wizard, made up of an email and a
 * password entered twice. verifyStep checks these fields locally. onNextClicked then asks the
 * server, through ApiClient's duplicate_email call, whether the email is already taken, and
 * advances only on a success reply. Both methods read the address through getEmail, so the text
 * checked locally is the text that is sent.
 */
package com.dravinor.animem2o.fragments;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.api.ApiClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

import okhttp3.ResponseBody;

import support.shared.fragment.util.FragmentHelper;

public class AccountSettings extends Fragment implements BlockingStep {

    /**
     * These fields are null until onCreateView binds them. getEmailInput exposes emailInput to the
     * network callback.
     */
    public EditText emailInput;
    public EditText passwordInput, verifyPasswordInput;
    /**
     * A simple {@link Fragment} subclass.
     */
    public AccountSettings() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_account_settings, container, false);

        emailInput = view.findViewById(R.id.input_email);
        passwordInput = view.findViewById(R.id.input_password);
        verifyPasswordInput = view.findViewById(R.id.input_verify_password);
        return view;
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
        callback.complete();
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        callback.goToPrevStep();
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onError(VerificationError error) {

    }

    /**
     * Checks run in the order email, password, confirmation, and the first failure returns at
     * once. Only the email error goes through setError; the password messages are carried in the
     * returned VerificationError instead. Returns null when all three pass.
     */
    @Override
    public VerificationError verifyStep() {

        // getEmail is the same read that onNextClicked sends to the server.
        String email = getEmail();
        String password = passwordInput.getText().toString();
        String verifyPassword = verifyPasswordInput.getText().toString();


        // check for email
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            FragmentHelper.startAnimation(AccountSettings.this, R.anim.shake_input, emailInput);
            emailInput.setError("يرجى إدخال بريد الكتروني صحيح.");
            emailInput.requestFocus();
            return new VerificationError("FAILURE");
        }
        // The email mark is cleared only once the address passes, before the password checks run.
        emailInput.setError(null);
        // check for password field
        if (password.isEmpty() || password.length() < 8 || password.length() > 20){
            // The allowed length is 8 to 20 inclusive: "abc12345" (8) passes and "abc1234" (7)
            // fails.
            FragmentHelper.startAnimation(AccountSettings.this, R.anim.shake_input, passwordInput);
            passwordInput.requestFocus();
            return new VerificationError("يجب أن تكون كلمة السر بين 8 و 20 حروف و أرقام.");
        }
        else if (!password.equals(verifyPassword)){
            // This branch is reached only when the password length is valid. equals compares
            // exactly, so case and spaces must match.
            FragmentHelper.startAnimation(AccountSettings.this, R.anim.shake_input, verifyPasswordInput);
            verifyPasswordInput.requestFocus();
            return new VerificationError("كلمة السر في خانة التأكيد غير متطابقة مع كلمة التي تم إدخالها.");
        }

        return null;
    }

    /**
     * This runs asynchronously. showProgress shows the progress message, and every exit path
     * below calls hideProgress to clear it. goToNextStep() runs only when "Error" is empty and
     * "content" is "success".
     */
    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        callback.getStepperLayout().showProgress("Operation in progress, please wait...");


        // The query sends the fixed values "member" and "duplicate_email" along with the current
        // email. The reply comes back as a raw ResponseBody, so it is parsed by hand below.
        ApiClient.getSystemService().duplicate_email("member", "duplicate_email", getEmail()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx status or a missing body gives the generic retry toast and leaves the
                // email field unmarked.
                if (!response.isSuccessful() || response.body() == null){
                    callback.getStepperLayout().hideProgress();
                    Toast.makeText(getContext(), "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();
                    return;
                }

                try{
                    // string() reads the whole body. An IOException here, or a RuntimeException
                    // from parsing, is handled by the catch below.
                    JsonElement
                            jsonElement = new JsonParser().parse(response.body().string());
                    // The expected shape is {"Error": "...", "response": {"content": "..."}}. Both
                    // values are read before any decision is made, so missing either one ends in
                    // the catch.
                    String error = jsonElement.getAsJsonObject()
                            .get("Error")
                            .getAsString();

                    String content = jsonElement.getAsJsonObject()
                            .get("response")
                            .getAsJsonObject()
                            .get("content")
                            .getAsString();

                    // With Error "" and content "success" the step advances. With Error "" and any
                    // other content, the email field is shaken and marked as already registered.
                    // With a non-empty Error, its text is shown as a toast.
                    if (!error.isEmpty() || !content.equals("success")){
                        callback.getStepperLayout().hideProgress();

                        if (error.isEmpty()){
                            getEmailInput(AccountSettings.this)
                                    .startAnimation
                                            (AnimationUtils.loadAnimation(getContext(), R.anim.shake_input));
                            getEmailInput(AccountSettings.this)
                                    .setError("هناك مستخدم بهذا البريد الإلكتروني متواجد بالفعل.");

                        }
                        else{
                            // The problem reported by the server is not about the typed address,
                            // so any mark on the email field is cleared.
                            getEmailInput(AccountSettings.this).setError(null);
                            Toast.makeText(getContext(),
                                    error, Toast.LENGTH_LONG).show();
                        }

                        return;
                    }

                    // The step advances first, and then the progress indicator is removed.
                    callback.goToNextStep();
                    callback.getStepperLayout().hideProgress();
                }
                // A reply that is not the expected JSON (not JSON, or "Error" or "response"
                // missing or null) ends the same way as one whose body cannot be read.
                catch (IOException | RuntimeException e){
                    callback.getStepperLayout().hideProgress();
                    Toast.makeText(getContext(), "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();

                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network or transport failure gives the same generic toast as an unsuccessful
                // response.
                callback.getStepperLayout().hideProgress();
                Toast.makeText(getContext(), "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * The text is returned untrimmed, so a leading or trailing space makes the email pattern check
     * fail.
     */
    public String getEmail(){
        return emailInput.getText().toString();
    }



    /**
     * This static accessor returns the field directly, which is null before onCreateView has run.
     */
    public static EditText getEmailInput(AccountSettings settings){
        return settings.emailInput;
    }


}
