package com.dravinor.animem2o.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.model.ModelProfile;

import j.I;
import j.b_2;
import j.d_2;

/**
 * Result handler for the request started in Login.attemptLogin. Each failure path hides the
 * progress overlay and enables the login button again.
 */
public class Login$6 implements d_2<ModelProfile> {


    public final Login loginActivity;

    public Login$6(Login loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void a(b_2<ModelProfile> call, I<ModelProfile> response) {

        // A failed HTTP status and an empty body both get the generic error toast.
        if (!response.a() || response.b == null) {
            Login.getAuthProgress(loginActivity).setVisibility(View.GONE);
            Toast.makeText(loginActivity, "حصل خطأ أثناء محاولة تسجيل الدخول يرجى المحاولة لاحقا.", Toast.LENGTH_LONG).show();
            Login.getLoginButton(loginActivity).setEnabled(true);
            return;
        }

        ModelProfile profile = (ModelProfile) response.b;

        // Once the screen is destroyed, no toast is shown and nothing is stored or opened. Only
        // the views are reset.
        if (loginActivity.isDestroyed()) {
            Login.getAuthProgress(loginActivity).setVisibility(View.GONE);
            Login.getLoginButton(loginActivity).setEnabled(true);
            return;
        }

        // A non-empty error from the server is shown as it is, before the response type is read.
        if (!profile.getError().isEmpty()) {
            Login.getAuthProgress(loginActivity).setVisibility(View.GONE);
            Toast.makeText(loginActivity, profile.getError(), Toast.LENGTH_LONG).show();
            Login.getLoginButton(loginActivity).setEnabled(true);
            return;
        }

        // All profile fields and the login state go into a single apply(), so readers of the
        // preferences see them together.
        if (profile.getResponse().getType().equals("success")) {
            SharedPreferences.Editor prefsEditor = b.t.d_2.a(loginActivity).edit();
            prefsEditor.putBoolean(Login.loginStateKey, true);
            prefsEditor.putString(Login.mailLoginKey, profile.getResponse().getContent().getMail());
            prefsEditor.putString(Login.usernameLoginKey, profile.getResponse().getContent().getUsername());
            prefsEditor.putInt(Login.useridLoginKey, profile.getResponse().getContent().getUserID());
            prefsEditor.putString(Login.tokenLoginKey, profile.getResponse().getContent().getToken());

            // An empty picture leaves any earlier stored picture unchanged.
            if (!profile.getResponse().getContent().getPicture().isEmpty())
                prefsEditor.putString(Login.pictureLoginKey, profile.getResponse().getContent().getPicture());
            prefsEditor.apply();

            Login.getProgressBar(loginActivity).setVisibility(View.GONE);
            Login.getProgressLayout(loginActivity).setBackgroundResource(R.drawable.bg_auth_success);
            Login.getAuthIcon(loginActivity).setVisibility(View.VISIBLE);
            Login.getAuthText(loginActivity).setText(R.string.login_activity_auth_succ);

            // The 1000 ms wait lets the success icon and text be seen before MainActivity opens.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(loginActivity, MainActivity.class);
                    loginActivity.startActivity(intent);
                    loginActivity.finish();
                }
            }, 1000);
        }
    }

    /**
     * A request failure gets the same generic toast as a failed status.
     */
    @Override
    public void a(b_2<ModelProfile> call, Throwable t) {
        Toast.makeText(loginActivity, "حصل خطأ أثناء محاولة تسجيل الدخول يرجى المحاولة لاحقا.", Toast.LENGTH_LONG).show();
        Login.getAuthProgress(loginActivity).setVisibility(View.GONE);
        Login.getLoginButton(loginActivity).setEnabled(true);
    }
}
