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
import com.stepstone.stepper.StepperLayout;

import d.e.d.u;
import d.e.d.x;
import d.h.a.p;

import j.I;
import j.b_2;
import j.d_2;

import java.io.IOException;

import okhttp3.ResponseBody;

public class AccountSettings extends Fragment implements d.h.a.a_2 {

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
    public void a(StepperLayout.e_2 callback) {
        callback.a();
    }

    @Override
    public void a(StepperLayout.c_2 callback) {
        callback.a();
    }

    /**
     * Checks run in the order email, password, confirmation, and the first failure returns at
     * once. Only the email error goes through setError; the password messages are carried in the
     * returned p instead. Returns null when all three pass.
     */
    @Override
    public p a() {

        String email = getEmail();
        String password = passwordInput.getText().toString();
        String verifyPassword = verifyPasswordInput.getText().toString();


        // check for email
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            d.a.a.a.a_2.a(AccountSettings.this, R.anim.shake_input, emailInput);
            emailInput.setError("يرجى إدخال بريد الكتروني صحيح.");
            emailInput.requestFocus();
            return new p("FAILURE");
        }
        emailInput.setError(null);
        // check for password field
        if (password.isEmpty() || password.length() < 8 || password.length() > 20){
            d.a.a.a.a_2.a(AccountSettings.this, R.anim.shake_input, passwordInput);
            passwordInput.requestFocus();
            return new p("يجب أن تكون كلمة السر بين 8 و 20 حروف و أرقام.");
        }
        else if (!password.equals(verifyPassword)){
            d.a.a.a.a_2.a(AccountSettings.this, R.anim.shake_input, verifyPasswordInput);
            verifyPasswordInput.requestFocus();
            return new p("كلمة السر في خانة التأكيد غير متطابقة مع كلمة التي تم إدخالها.");
        }

        return null;
    }

    /**
     * This runs asynchronously. callback.this$0.a shows the progress message, and every exit path
     * below calls callback.this$0.b to clear it. callback.a() runs only when "Error" is empty and
     * "content" is "success".
     */
    @Override
    public void a(StepperLayout.g_2 callback) {
        callback.this$0.a("Operation in progress, please wait...");


        b_2<ResponseBody> call =
                ApiClient.getSystemService().duplicate_email("member", "duplicate_email", getEmail());
        call.a(new d_2<ResponseBody>() {
            @Override
            public void a(b_2<ResponseBody> call, I<ResponseBody> response) {
                // A response that is not successful, or that has no body, is treated like a
                // network failure.
                if (!response.a() || response.b == null){
                    callback.this$0.b();
                    Toast.makeText(getContext(), "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();
                    return;
                }

                try{
                    u
                            jsonElement = new x().a(response.b.string());
                    String error = jsonElement.e()
                            .a("Error")
                            .g();

                    String content = jsonElement.e()
                            .a("response")
                            .e()
                            .a("content")
                            .g();

                    // An empty "Error" with any content other than "success" means the email is
                    // already taken and is marked on the field. A non-empty "Error" is shown as a
                    // toast instead, and the field error is cleared.
                    if (!error.isEmpty() || !content.equals("success")){
                        callback.this$0.b();

                        if (error.isEmpty()){
                            getEmailInput(AccountSettings.this)
                                    .startAnimation
                                            (AnimationUtils.loadAnimation(getContext(), R.anim.shake_input));
                            getEmailInput(AccountSettings.this)
                                    .setError("هناك مستخدم بهذا البريد الإلكتروني متواجد بالفعل.");

                        }
                        else{
                            getEmailInput(AccountSettings.this).setError(null);
                            Toast.makeText(getContext(),
                                    error, Toast.LENGTH_LONG).show();
                        }

                        return;
                    }

                    // Advances before the progress message is cleared.
                    callback.a();
                    callback.this$0.b();
                }
                catch (IOException e){
                    callback.this$0.b();
                    Toast.makeText(getContext(), "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();

                }


            }

            @Override
            public void a(b_2<ResponseBody> call, Throwable t) {
                callback.this$0.b();
                Toast.makeText(getContext(), "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();

            }
        });
    }

    public String getEmail(){
        return emailInput.getText().toString();
    }



    /**
     * Static accessor used by the anonymous response callback to reach the email field.
     */
    public static EditText getEmailInput(AccountSettings settings){
        return settings.emailInput;
    }


}
