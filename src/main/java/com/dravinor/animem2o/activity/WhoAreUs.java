/*
 * Shows the app's "about us" text inside the navigation drawer shell. onCreate sets up the toolbar
 * and drawer, hides the content behind a progress view, and asks the API service for the "aboutus"
 * info; the Retrofit callback renders the returned HTML into the text view. An HTTP error or a
 * non-network failure forwards to Data_Error, while a network failure forwards to
 * Connectivity_Error; each forward carries this activity's name and, when present, the incoming
 * extras, then closes this screen. Leaving by back needs two presses within two seconds.
 */
package com.dravinor.animem2o.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;

import com.dravinor.animem2o.NavigationActivity;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.helpers.CustomTextView;
import com.google.android.material.navigation.NavigationView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import generated.outline.support.extras.IntentExtras;

import org.apache.commons.text.StringEscapeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

import okhttp3.ResponseBody;

public class WhoAreUs extends NavigationActivity {

    private RelativeLayout progressBar;
    private LinearLayout scrollInfo;
    private CustomTextView aboutUsInformation;
    /**
     * Static, so the timestamp lives for the process rather than per instance; starting at 0 makes
     * the first press always take the toast branch.
     */
    private static long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        // Example: a press at t=10000 stores 10000; a second press at 11500 passes because 12000 >
        // 11500 and leaves, but one at 12500 shows the toast again and restarts the two-second
        // window.
        if(lastBackPressTime + 2000 > System.currentTimeMillis()) {
            getOnBackPressedDispatcher().onBackPressed();
            finish();
        } else{
            Toast.makeText(getBaseContext(), "اضغط رجوع مرة أخرى للعودة للصفحة الرئيسية", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }



    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_are_us);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        NavigationActivity.setToolbarTitle(toolbar, getResources().getString(R.string.menu_whoare_us), getApplicationContext());
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        final NavigationView navigationView = findViewById(R.id.nav_view);
        setupNavigationHeader(navigationView);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);


        progressBar = findViewById(R.id.progressBar);
        scrollInfo = findViewById(R.id.scroll_info);
        aboutUsInformation = findViewById(R.id.about_us_information);

        // Content stays hidden until the request resolves; every outcome path below shows it again
        // and hides the progress view.
        scrollInfo.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // On Android, Retrofit delivers these callbacks on the main thread, so the views can be
        // updated directly.
        ApiClient.getService().getInfo("aboutus", "").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A successful status whose body is null falls into the else branch and is handled
                // like an HTTP error.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // A failure while reading the body is handled as a failed call.
                        JsonObject jsonObject = new JsonParser().parse(response.body().string()).getAsJsonObject().get("response").getAsJsonObject();
                        // Any type other than "success" leaves the text view unchanged, but the
                        // content area is still revealed below.
                        if (jsonObject.get("type").getAsString().equals("success")) {
                            // The content arrives with HTML entities escaped, so it is unescaped
                            // once to recover markup before Html.fromHtml turns that markup into
                            // styled text.
                            String content = StringEscapeUtils.unescapeHtml4(jsonObject.get("content").getAsString());
                            // The two-argument fromHtml exists only from API 24; older devices use
                            // the one-argument form.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                aboutUsInformation.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                aboutUsInformation.setText(Html.fromHtml(content));
                            }
                            // Needed so link spans produced by fromHtml respond to taps.
                            aboutUsInformation.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    } catch (IOException e) {
                        // Routes the read error through onFailure, which opens Connectivity_Error
                        // and finishes; the visibility lines after this still run.
                        onFailure(call, e);
                    }
                    scrollInfo.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    scrollInfo.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // The response may arrive after the activity is gone, so no error screen is
                    // started then.
                    if (!isDestroyed()) {
                        Context context = getApplicationContext();
                        Intent intent = new Intent(context, Data_Error.class);
                        IntentExtras.putActivityName(WhoAreUs.this, intent, "activity");
                        if(getIntent().getExtras() != null) {
                            IntentExtras.copyExtras(WhoAreUs.this, intent);
                        }
                        startActivity(intent);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                scrollInfo.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // Retrofit reports transport problems as IOException, which map to the
                // connectivity screen; other throwables map to Data_Error.
                if(t instanceof IOException) {
                    // Once the user has left, no error screen opens.
                    if (isDestroyed()) return;
                    Context context = getApplicationContext();
                    Intent intent = new Intent(context, Connectivity_Error.class);
                    IntentExtras.putActivityName(WhoAreUs.this, intent, "activity");
                    if(getIntent().getExtras() != null) {
                        IntentExtras.copyExtras(WhoAreUs.this, intent);
                    }
                    startActivity(intent);
                    finish();
                } else {
                    // A cancelled call also reaches onFailure, so no error screen is shown for it.
                    if(!call.isCanceled() && !isDestroyed()) {
                        Context context = getApplicationContext();
                        Intent intent = new Intent(context, Data_Error.class);
                        IntentExtras.putActivityName(WhoAreUs.this, intent, "activity");
                        if(getIntent().getExtras() != null) {
                            IntentExtras.copyExtras(WhoAreUs.this, intent);
                        }
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

} //end activity
