package com.dravinor.animem2o.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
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

import androidx.appcompat.widget.Toolbar;

import b.b.a.n;
import b.t.d_2;

import com.dravinor.animem2o.MyApplication;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.helpers.ConnectivityReceiver;
import com.dravinor.animem2o.helpers.FontCache;

import d.e.b.c.n.b_2;

/**
 * Login screen. It registers itself as the connectivity listener and closes to Connectivity_Error
 * when the connection drops.
 */
public class Login extends n implements ConnectivityReceiver.ConnectivityReceiverListener {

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
    public b_2 helpDialog;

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
        MyApplication.instance.setConnectivityListener(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.login);
        Typeface myTypeface = FontCache.get("fonts/cairo_1.ttf", this);
        // Runs after setTitle so the title's TextView is already a child of the toolbar and gets
        // the cairo_1 font.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setTypeface(myTypeface);
            }
        }
        getSupportActionBar().c(true);
        getSupportActionBar().e(true);

        emailInput = findViewById(R.id.input_email);
        passwordInput = findViewById(R.id.input_password);
        loginButton = findViewById(R.id.btn_login);
        signupLink = findViewById(R.id.link_signup);
        resetPasswordLink = findViewById(R.id.link_reset_password);
        signupEmailLink = findViewById(R.id.link_singup_email);

        authText = findViewById(R.id.auth_text);
        progressLayout = findViewById(R.id.layout_progress);
        authProgress = findViewById(R.id.progress_auth);
        // The progress overlay starts hidden. attemptLogin shows it, and Login$6 hides it again on
        // failure.
        authProgress.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar_cyclic);
        authIcon = findViewById(R.id.Auth_activate);


        b_2 builder = new b_2(Login.this, R.style.DialogEpisodeHelpMaterial);
        builder.b(R.layout.members_help);
        builder.b(R.string.accept_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.a.r = false;
        helpDialog = builder;

        // The help dialog appears only on the first open. A missing key reads as false, and the
        // flag is stored right after.
        SharedPreferences sharedPreferences = d_2.a(Login.this);
        boolean firstLaunch = sharedPreferences.getBoolean(membersHelpKey, false);
        if (!firstLaunch) {
            helpDialog.b();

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

        // Each link below finishes Login after starting its screen, so Back from there does not
        // return here.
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
     * request whose result goes to Login$6.
     */
    public static void attemptLogin(final Login loginActivity) {
        // Disabled first so repeated taps send no second request. Every failure path here and in
        // Login$6 enables it again.
        loginActivity.loginButton.setEnabled(false);

        final String emailInputValue = loginActivity.emailInput.getText().toString();
        final String passwordInputValue = loginActivity.passwordInput.getText().toString();
        boolean valid = true;

        if (emailInputValue.isEmpty()) {
            loginActivity.emailInput.setError("يرجى ملأ خانة اسم المستعمل أو البريد الإلكتروني.");
            valid = false;
        } else {
            loginActivity.emailInput.setError(null);
        }

        // The password must be 8 to 20 characters inclusive: 7 or 21 fails, while 8 and 20 pass.
        // The email field only has to be non-empty.
        if (passwordInputValue.isEmpty() || loginActivity.passwordInput.length() < 8 || loginActivity.passwordInput.length() > 20) {
            loginActivity.passwordInput.setError("يرجى ملأ خانة كلمة السر بشكل صحيح.");
            valid = false;
        } else {
            loginActivity.passwordInput.setError(null);
        }

        if (valid) {

            loginActivity.authProgress.setVisibility(View.VISIBLE);
            loginActivity.progressLayout.setBackgroundResource(R.drawable.bg_auth);
            loginActivity.progressBar.setVisibility(View.VISIBLE);
            loginActivity.authIcon.setVisibility(View.GONE);
            loginActivity.authText.setText(R.string.login_activity_auth);

            // The raw field values are sent unchanged, including any surrounding spaces.
            ApiClient.getSystemService().login("member", "Login", emailInputValue, passwordInputValue).a(new Login$6(loginActivity));


        } else {
            loginActivity.loginButton.setEnabled(true);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection is handled here. Regaining it does nothing.
        if (!isConnected) {
            Intent intent = new Intent(getApplicationContext(), Connectivity_Error.class);
            intent.putExtra("activity", Login.class.getName());
            if (getIntent().getExtras() != null)
                d.a.a.a.a_2.a(this, intent);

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
        mOnBackPressedDispatcher.a();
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
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.help) {
            // android.R.id.button1 is the dialog's positive button, the accept button set up in
            // onCreate. It gets the same font as the toolbar.
            Window window = helpDialog.b().getWindow();
            if (window != null) {
                TextView textView = window.findViewById(android.R.id.button1);
                textView.setTypeface(FontCache.get("fonts/cairo_1.ttf", this));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * These static accessors give Login$6 the progress views and the login button.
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
}
