/*
 * Signs a member in with the text from the email field and a password. onCreate wires the views
 * and links and shows the members help dialog on the first visit. The login button calls
 * attemptLogin, which validates the fields, shows the progress overlay and sends one request whose
 * result LoginCallback handles. On success the callback stores the profile under the static keys,
 * shows the success look and opens MainActivity a second later. Each failure hides the overlay and
 * re-enables the button. A lost connection replaces this screen with Connectivity_Error.
 */
package com.dravinor.animem2o.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.dravinor.animem2o.MyApplication;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.helpers.ConnectivityReceiver;
import com.dravinor.animem2o.helpers.FontCache;
import com.dravinor.animem2o.model.ModelProfile;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import generated.outline.support.extras.IntentExtras;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Login extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Public so the static attemptLogin can read them through the Login it receives.
     */
    public EditText emailInput;
    public EditText passwordInput;
    public Button loginButton;
    public TextView signupLink;
    public TextView resetPasswordLink;
    public TextView signupEmailLink;

    public ImageView authIcon;
    public LinearLayout progressLayout;
    public RelativeLayout authProgress;
    public ProgressBar progressBar;
    public TextView authText;
    /**
     * Holds the builder, not a dialog: each show() call builds and shows a new dialog, so the help
     * can be opened any number of times.
     */
    public MaterialAlertDialogBuilder helpDialog;

    /**
     * Keys under which LoginCallback stores the signed-in profile, with the picture stored only
     * when it is non-empty. membersHelpKey instead records that the help dialog has already been
     * shown.
     */
    public static String loginStateKey = "login_state";
    public static String mailLoginKey = "mail_login";
    public static String usernameLoginKey = "username_login";
    public static String useridLoginKey = "userid_login";
    public static String tokenLoginKey = "token_login";
    public static String pictureLoginKey = "picture_login";
    public static String membersHelpKey = "members_help";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registers this activity as the connectivity listener, whose onNetworkConnectionChanged
        // reacts to a lost connection.
        MyApplication.instance.setConnectivityListener(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.login);
        Typeface myTypeface = FontCache.get("fonts/cairo_1.ttf", this);
        // Runs after setTitle, so the title's TextView already exists among the toolbar's children
        // and receives the custom font.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setTypeface(myTypeface);
            }
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        emailInput = findViewById(R.id.input_email);
        passwordInput = findViewById(R.id.input_password);
        loginButton = findViewById(R.id.btn_login);
        signupLink = findViewById(R.id.link_signup);
        resetPasswordLink = findViewById(R.id.link_reset_password);
        signupEmailLink = findViewById(R.id.link_singup_email);

        authText = findViewById(R.id.auth_text);
        progressLayout = findViewById(R.id.layout_progress);
        authProgress = findViewById(R.id.progress_auth);
        // The progress overlay starts hidden. attemptLogin shows it, and LoginCallback hides it again on
        // failure.
        authProgress.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar_cyclic);
        authIcon = findViewById(R.id.Auth_activate);


        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(Login.this, R.style.DialogEpisodeHelpMaterial);
        builder.setView(R.layout.members_help);
        builder.setPositiveButton(R.string.accept_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so back or an outside tap leaves it open; only the accept button
        // dismisses it.
        builder.setCancelable(false);
        helpDialog = builder;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Login.this);
        boolean helpShown = sharedPreferences.getBoolean(membersHelpKey, false);
        // The flag is saved right after show, not on accept, so the dialog opens by itself only on
        // the first visit, even if the app is closed while it is up.
        if (!helpShown) {
            helpDialog.show();

            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            prefsEditor.putBoolean(membersHelpKey, true);
            prefsEditor.apply();
        }


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin(Login.this);
            }
        });

        // Each of the three links finishes Login after starting its screen, so back from there
        // does not return here.
        signupLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the Create Account activity
                Intent intent = new Intent(Login.this, CreateAccount.class);
                startActivity(intent);
                Login.this.finish();
            }
        });

        resetPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the Reset Password activity
                Intent intent = new Intent(Login.this, Lost_Password.class);
                startActivity(intent);
                Login.this.finish();
            }
        });

        signupEmailLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the Email Activation activity
                Intent intent = new Intent(Login.this, Email_Activation.class);
                startActivity(intent);
                Login.this.finish();
            }
        });
    }

    /**
     * Validates both fields and marks every invalid one at once. If both pass, it sends one login
     * request whose result goes to LoginCallback.
     */
    public static void attemptLogin(final Login loginActivity) {
        // Disabled first so repeated taps send no second request. Every failure path here and in
        // LoginCallback enables it again.
        loginActivity.loginButton.setEnabled(false);

        final String emailInputValue = loginActivity.emailInput.getText().toString();
        final String passwordInputValue = loginActivity.passwordInput.getText().toString();
        boolean valid = true;

        // The identifier is only checked for being non-empty; any text is passed on to the server.
        if (emailInputValue.isEmpty()) {
            loginActivity.emailInput.setError("يرجى ملأ خانة اسم المستعمل أو البريد الإلكتروني.");
            valid = false;
        } else {
            loginActivity.emailInput.setError(null);
        }

        // Accepted lengths are 8 to 20 characters inclusive: 7 or 21 characters mark the field,
        // while 8 and 20 pass. Each check sets or clears its own error, so a corrected field loses
        // its mark on the next tap.
        if (passwordInputValue.isEmpty() || loginActivity.passwordInput.length() < 8 || loginActivity.passwordInput.length() > 20) {
            loginActivity.passwordInput.setError("يرجى ملأ خانة كلمة السر بشكل صحيح.");
            valid = false;
        } else {
            loginActivity.passwordInput.setError(null);
        }

        if (valid) {

            // Shows the overlay in its in-progress look; LoginCallback later switches these same
            // views to the success look or hides the overlay.
            loginActivity.authProgress.setVisibility(View.VISIBLE);
            loginActivity.progressLayout.setBackgroundResource(R.drawable.bg_auth);
            loginActivity.progressBar.setVisibility(View.VISIBLE);
            loginActivity.authIcon.setVisibility(View.GONE);
            loginActivity.authText.setText(R.string.login_activity_auth);

            // "member" and "Login" are sent as fixed parameters next to the user's input. The call
            // runs asynchronously, and Retrofit on Android delivers the result to LoginCallback on
            // the main thread.
            ApiClient.getSystemService().login("member", "Login", emailInputValue, passwordInputValue).enqueue(new LoginCallback(loginActivity));


        } else {
            // Validation failed, so no request is sent and the button is usable again at once.
            loginActivity.loginButton.setEnabled(true);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection triggers a response. The name of this class goes under
        // "activity", and if this screen was started with extras, IntentExtras.copyExtras is also
        // applied to the new intent.
        if (!isConnected) {
            Intent intent = new Intent(getApplicationContext(), Connectivity_Error.class);
            intent.putExtra("activity", Login.class.getName());
            if (getIntent().getExtras() != null)
                IntentExtras.copyExtras(this, intent);

            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Login.this.finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_members_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like back, which closes this screen.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.help) {
            // show() on the builder creates a new dialog each time. Its window is used to set the
            // custom font on the positive button, android.R.id.button1.
            Window window = helpDialog.show().getWindow();
            if (window != null) {
                TextView textView = window.findViewById(android.R.id.button1);
                textView.setTypeface(FontCache.get("fonts/cairo_1.ttf", this));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * These static accessors give LoginCallback the progress views and the login button.
     */
    public static RelativeLayout getAuthProgress(final Login loginActivity) {
        return loginActivity.authProgress;
    }

    public static Button getLoginButton(final Login loginActivity) {
        return loginActivity.loginButton;
    }

    public static ProgressBar getProgressBar(final Login loginActivity) {
        return loginActivity.progressBar;
    }

    public static LinearLayout getProgressLayout(final Login loginActivity) {
        return loginActivity.progressLayout;
    }

    public static ImageView getAuthIcon(final Login loginActivity) {
        return loginActivity.authIcon;
    }

    public static TextView getAuthText(final Login loginActivity) {
        return loginActivity.authText;
    }

    /**
     * Handles the result of one login request. It keeps a strong reference to the Login that sent
     * it and updates that activity's views through the static getters. Every branch either follows
     * the success path or hides the overlay and re-enables the button.
     */
    public static class LoginCallback implements Callback<ModelProfile> {


        public final Login loginActivity;

        public LoginCallback(Login loginActivity) {
            this.loginActivity = loginActivity;
        }

        @Override
        public void onResponse(Call<ModelProfile> call, Response<ModelProfile> response) {

            // An HTTP error status or an empty body is handled before anything reads the profile.
            if (!response.isSuccessful() || response.body() == null) {
                Login.getAuthProgress(loginActivity).setVisibility(View.GONE);
                Toast.makeText(loginActivity, "حصل خطأ أثناء محاولة تسجيل الدخول يرجى المحاولة لاحقا.", Toast.LENGTH_LONG).show();
                Login.getLoginButton(loginActivity).setEnabled(true);
                return;
            }

            ModelProfile profile = (ModelProfile) response.body();

            // If the activity was destroyed while the request was in flight, the result is
            // discarded without a toast or a stored login.
            if (loginActivity.isDestroyed()) {
                Login.getAuthProgress(loginActivity).setVisibility(View.GONE);
                Login.getLoginButton(loginActivity).setEnabled(true);
                return;
            }

            // A non-empty error text from the server is shown as it is, and is checked before the
            // response type.
            if (!profile.getError().isEmpty()) {
                Login.getAuthProgress(loginActivity).setVisibility(View.GONE);
                Toast.makeText(loginActivity, profile.getError(), Toast.LENGTH_LONG).show();
                Login.getLoginButton(loginActivity).setEnabled(true);
                return;
            }

            // Only the exact type "success" counts as signed in; the stored fields come from the
            // response content.
            if (profile.getResponse().getType().equals("success")) {
                SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(loginActivity).edit();
                prefsEditor.putBoolean(Login.loginStateKey, true);
                prefsEditor.putString(Login.mailLoginKey, profile.getResponse().getContent().getMail());
                prefsEditor.putString(Login.usernameLoginKey, profile.getResponse().getContent().getUsername());
                prefsEditor.putInt(Login.useridLoginKey, profile.getResponse().getContent().getUserID());
                prefsEditor.putString(Login.tokenLoginKey, profile.getResponse().getContent().getToken());

                // An empty picture leaves pictureLoginKey untouched, so a value stored by an
                // earlier login stays in place.
                if (!profile.getResponse().getContent().getPicture().isEmpty())
                    prefsEditor.putString(Login.pictureLoginKey, profile.getResponse().getContent().getPicture());
                // apply commits in the background, but later reads in this process see the new
                // values at once, before MainActivity starts.
                prefsEditor.apply();

                // The button stays disabled on this path, so no second request can be sent while
                // the screen waits to close.
                Login.getProgressBar(loginActivity).setVisibility(View.GONE);
                Login.getProgressLayout(loginActivity).setBackgroundResource(R.drawable.bg_auth_success);
                Login.getAuthIcon(loginActivity).setVisibility(View.VISIBLE);
                Login.getAuthText(loginActivity).setText(R.string.login_activity_auth_succ);

                Handler handler = new Handler(Looper.getMainLooper());
                // After 1000 ms, MainActivity opens and Login finishes, leaving the success state
                // on screen for one second.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(loginActivity, MainActivity.class);
                        loginActivity.startActivity(intent);
                        loginActivity.finish();
                    }
                }, 1000);
            } else {
                // Any other response type is a failed login: the same generic toast as a failed status.
                Login.getAuthProgress(loginActivity).setVisibility(View.GONE);
                Toast.makeText(loginActivity, "حصل خطأ أثناء محاولة تسجيل الدخول يرجى المحاولة لاحقا.", Toast.LENGTH_LONG).show();
                Login.getLoginButton(loginActivity).setEnabled(true);
            }
        }

        @Override
        public void onFailure(Call<ModelProfile> call, Throwable t) {
            // Reached when the request could not be sent or its response could not be read. It
            // shows the generic message and applies the same reset as the other failure branches.
            Toast.makeText(loginActivity, "حصل خطأ أثناء محاولة تسجيل الدخول يرجى المحاولة لاحقا.", Toast.LENGTH_LONG).show();
            Login.getAuthProgress(loginActivity).setVisibility(View.GONE);
            Login.getLoginButton(loginActivity).setEnabled(true);
        }
    }
}
