/*
 * Collects an email address and requests activation of the account tied to it. The button calls
 * submitActivation, which validates the address, shows the progress overlay and enqueues the
 * request with an EmailActivationCallback. That callback reaches the overlay views and button
 * through the static getters and restores them on failure. Losing the connection hands control to
 * Connectivity_Error.
 */
package com.dravinor.animem2o.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dravinor.animem2o.MyApplication;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.helpers.ConnectivityReceiver;
import com.dravinor.animem2o.helpers.FontCache;

public class Email_Activation extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    public EditText emailInput;
    /**
     * Disabled while a request is pending; re-enabled by the callback on failure or after a failed
     * validation.
     */
    public Button loginButton;
    public TextView authText;
    public ProgressBar progressBar;
    public LinearLayout layoutProgress;
    public ImageView authActivate;
    /**
     * Overlay shown while the request runs; hidden in onCreate.
     */
    public RelativeLayout progressAuth;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email__activation);
        // register connection status listener
        MyApplication.instance.setConnectivityListener(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.activate_email_tite);
        Typeface font = FontCache.get("fonts/cairo_1.ttf", this);
        // Sets the cached font on the toolbar's TextView children, including the title.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setTypeface(font);
            }
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        emailInput = findViewById(R.id.input_email);
        loginButton = findViewById(R.id.btn_login);
        layoutProgress = findViewById(R.id.layout_progress);
        progressAuth = findViewById(R.id.progress_auth);
        progressAuth.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar_cyclic);
        authActivate = findViewById(R.id.Auth_activate);
        authText = findViewById(R.id.auth_text);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitActivation(Email_Activation.this);
            }
        });
    }
    /**
     * Disables the button before anything else so repeat taps cannot send a second request. It
     * stays disabled until EmailActivationCallback re-enables it on failure, or until the activity
     * finishes on success.
     */
    public static void submitActivation(Email_Activation myContext) {
        //disable the Auth button to prevent multiple clicks
        myContext.loginButton.setEnabled(false);

            String email = myContext.emailInput.getText().toString();
            boolean isValid = true;
            // Empty input, or any text that fails Patterns.EMAIL_ADDRESS, sets an inline error on
            // the field; a valid address clears an earlier error.
            if (email.isEmpty() ||
                    !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                myContext.emailInput.setError("يرجى إدخال بريد الكتروني صحيح.");
                isValid = false;
            } else {
                myContext.emailInput.setError(null);
            }
            if (isValid) {
                // Pending look of the overlay, which the callback's success path turns into the
                // success state.
                myContext.progressAuth.setVisibility(View.VISIBLE);
                myContext.layoutProgress.setBackgroundResource(R.drawable.bg_auth);
                myContext.progressBar.setVisibility(View.VISIBLE);
                myContext.authActivate.setVisibility(View.GONE);
                myContext.authText.setText(R.string.login_activity_auth);
                //request activate account
                ApiClient.getSystemService().activate_account
                        ("member", "Activate_Account", email).enqueue(new EmailActivationCallback(myContext));
            } else {
                // Invalid input sends nothing, so the button is released here.
                myContext.loginButton.setEnabled(true);
            }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // On disconnect, passes this class name under the "activity" key plus the current extras
        // to Connectivity_Error, then finishes.
        if (!isConnected) {
            Intent intent = new Intent(getApplicationContext(),
                    Connectivity_Error.class);
            intent.putExtra("activity", Email_Activation.class.getName());
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Static accessors used by EmailActivationCallback, which holds the activity and updates its
     * views from outside the class.
     */
    public static ProgressBar getProgressBar(Email_Activation activation) {
        return activation.progressBar;
    }
    public static LinearLayout getLayoutProgress(Email_Activation activation) {
        return activation.layoutProgress;
    }
    public static ImageView getAuthActivate(Email_Activation activation) {
        return activation.authActivate;
    }
    public static TextView getAuthText(Email_Activation activation) {
        return activation.authText;
    }
    public static RelativeLayout getProgressAuth(Email_Activation activation) {
        return activation.progressAuth;
    }
    public static Button getLoginButton(Email_Activation activation) {
        return activation.loginButton;
    }
}
