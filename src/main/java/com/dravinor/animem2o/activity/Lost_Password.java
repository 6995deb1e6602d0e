/*
 * Lets a user request a password reset for an email address and then returns to the home screen.
 * onCreate styles the toolbar, looks up the views and routes the button click to
 * sendResetPassword. That method validates the address, shows a progress overlay and enqueues a
 * Retrofit call. The callback parses the raw JSON reply and either shows a success state and opens
 * MainActivity one second later, or hides the overlay, re-enables the button and shows a toast.
 * The activity also listens for connectivity changes and moves to Connectivity_Error when the
 * network drops.
 */
package com.dravinor.animem2o.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dravinor.animem2o.MyApplication;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.helpers.ConnectivityReceiver;
import com.dravinor.animem2o.helpers.FontCache;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

import okhttp3.ResponseBody;

public class Lost_Password extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    public EditText emailInput;
    public Button loginButton;
    public LinearLayout layoutProgress;
    public RelativeLayout progressAuthLayout;
    public ProgressBar progressBar;
    public ImageView authActivate;
    public TextView authText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost__password);
        // Registers this activity with the application-wide listener so onNetworkConnectionChanged
        // is called, which needs MyApplication.instance to be non-null by the time this screen is
        // created.
        MyApplication.instance.setConnectivityListener(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.setTitle(R.string.lost_password_title);
        Typeface myTypeface = FontCache.get("fonts/cairo_1.ttf", this);
        // The toolbar shows its title through child views, so the loop applies the cached font to
        // each TextView child rather than to the toolbar itself.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) ((TextView) child).setTypeface(myTypeface);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        emailInput = findViewById(R.id.input_email);
        loginButton = findViewById(R.id.btn_login);
        layoutProgress = findViewById(R.id.layout_progress);
        progressAuthLayout = findViewById(R.id.progress_auth);
        // The overlay starts hidden and is shown only while a reset request is pending.
        progressAuthLayout.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar_cyclic);
        authActivate = findViewById(R.id.Auth_activate);
        authText = findViewById(R.id.auth_text);
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendResetPassword(Lost_Password.this);
            }
        });
    }

    /**
     * Static and given the activity explicitly. The button is disabled first so repeated taps
     * cannot enqueue duplicate requests. Every failure path turns it back on, while the success
     * path leaves it off because the activity finishes.
     */
    public static void sendResetPassword(Lost_Password password) {
        password.loginButton.setEnabled(false);
        String email = password.emailInput.getText().toString();
        boolean checkInputValidation = false;
        if (!email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            password.emailInput.setError(null);
            checkInputValidation = true;
        } else {
            password.emailInput.setError("يرجى إدخال بريد الكتروني صحيح.");
        }
        if (checkInputValidation) {
            // Switches the overlay to its in-progress look: spinner shown, check icon hidden,
            // waiting text set.
            password.progressAuthLayout.setVisibility(View.VISIBLE);
            password.layoutProgress.setBackgroundResource(R.drawable.bg_auth);
            password.progressBar.setVisibility(View.VISIBLE);
            password.authActivate.setVisibility(View.GONE);
            password.authText.setText(R.string.login_activity_auth);


            // Retrofit on Android runs these callbacks on the main thread, which is why they can
            // update views directly.
            ApiClient.getSystemService().retreive_password("member","Reset_Password", email).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            // The body can be read only once, so it is read as a string and parsed
                            // as JSON that must be an object holding an "Error" string and a
                            // nested "response.content" string.
                            JsonElement jsonElement = new JsonParser().parse(response.body().string());
                            // A missing key makes get return null and the chained call throw, as
                            // does malformed JSON; both end in the RuntimeException branch with
                            // the generic message.
                            String error = jsonElement.getAsJsonObject().get("Error").getAsString();
                            String content = jsonElement.getAsJsonObject().get("response").getAsJsonObject().get("content").getAsString();
                            // Success needs both an empty Error and a content of exactly
                            // "success"; for example Error "" with content "failed" goes to the
                            // else branch and shows the generic message.
                            if (error.isEmpty() && content.equals("success")) {
                                getProgressBar(password).setVisibility(View.GONE);
                                getLayoutProgress(password).setBackgroundResource(R.drawable.bg_auth_success);
                                getAuthActivate(password).setVisibility(View.VISIBLE);
                                getAuthText(password).setText(R.string.lost_password_send);
                                // The one-second delay keeps the success message visible before
                                // MainActivity starts and this screen finishes.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        Intent intent = new Intent(password, MainActivity.class);
                                        password.startActivity(intent);
                                        password.finish();
                                    }
                                }, 1000);
                            } else {
                                getProgressAuthLayout(password).setVisibility(View.GONE);
                                getLoginButton(password).setEnabled(true);
                                // Shows the server's Error text when it is present, otherwise a
                                // generic failure message.
                                Toast.makeText(password, (error.isEmpty()) ? "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا." : error, Toast.LENGTH_LONG).show();
                            }
                        } catch (IOException | RuntimeException e) {
                            getProgressAuthLayout(password).setVisibility(View.GONE);
                            getLoginButton(password).setEnabled(true);
                            Toast.makeText(password, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Covers non-2xx replies and replies without a body.
                        getProgressAuthLayout(password).setVisibility(View.GONE);
                        Toast.makeText(password, "حصل خطأ أثناء محاولة إتمام العملية يرجى المحاولة لاحقا.", Toast.LENGTH_LONG).show();
                        getLoginButton(password).setEnabled(true);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Reached when the request could not be completed at all, for example a
                    // transport error.
                    Toast.makeText(password, "حصل خطأ أثناء محاولة إتمام العملية يرجى المحاولة لاحقا.", Toast.LENGTH_LONG).show();
                    getProgressAuthLayout(password).setVisibility(View.GONE);
                    getLoginButton(password).setEnabled(true);
                }
            });
        } else {
            password.loginButton.setEnabled(true);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Lost_Password.this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves the same as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            Intent intent = new Intent(this.getApplicationContext(), Connectivity_Error.class);
            // The error screen receives this activity's class name plus the original extras.
            intent.putExtra("activity", Lost_Password.class.getName());
            if (getIntent().getExtras() != null) intent.putExtras(getIntent().getExtras());
            this.startActivity(intent);
            this.finish();
        }
    }


    /**
     * Static accessors used by the anonymous callback to reach the activity's views.
     */
    public static ProgressBar getProgressBar(Lost_Password password) {
        return password.progressBar;
    }

    public static LinearLayout getLayoutProgress(Lost_Password password) {
        return password.layoutProgress;
    }

    public static ImageView getAuthActivate(Lost_Password password) {
        return password.authActivate;
    }

    public static TextView getAuthText(Lost_Password password) {
        return password.authText;
    }

    public static RelativeLayout getProgressAuthLayout(Lost_Password password) {
        return password.progressAuthLayout;
    }

    public static Button getLoginButton(Lost_Password password) {
        return password.loginButton;
    }
}
