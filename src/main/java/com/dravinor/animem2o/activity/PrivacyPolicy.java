/*
 * Shows the privacy policy text inside the shared navigation-drawer layout. It fetches a raw JSON
 * body from the info endpoint, reads "type" and "content" from its "response" object, and renders
 * the HTML content with clickable links. Server errors open the data error screen and network
 * failures open the connection error screen; both carry this screen's name and extras and finish
 * this one. Leaving with back needs two presses within two seconds.
 */
package com.dravinor.animem2o.activity;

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
import com.dravinor.animem2o.api.ApiService;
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

public class PrivacyPolicy extends NavigationActivity {

    /**
     * Static, so the time is shared by every instance of this screen and kept for as long as the
     * process lives.
     */
    public static long lastBackPressTime;
    public LinearLayout scrollInfo;
    public RelativeLayout progressBar;
    public CustomTextView policyView;

    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms stores that time; a second press at 11500 passes because
        // 12000 > 11500 and closes the screen, while one at 12500 only shows the toast again and
        // restarts the window.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            getOnBackPressedDispatcher().onBackPressed();
            finish();    // When we press for the second time before 2 seconds then do this
        } else {
            Toast toast = Toast.makeText(getBaseContext(), "اضغط رجوع مرة أخرى للعودة للصفحة الرئيسية", Toast.LENGTH_SHORT);
            toast.show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // setToolbarTitle puts the menu's privacy-policy string on the toolbar.
        NavigationActivity.setToolbarTitle(toolbar,getResources().getString(R.string.menu_privacypolicy), getApplicationContext());

        //Navigation
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        setupNavigationHeader(navigationView);

        // The toggle links the drawer to the toolbar's menu icon; syncState makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        progressBar = findViewById(R.id.progressBar);
        scrollInfo = findViewById(R.id.scroll_info);
        policyView = findViewById(R.id.privacy_policy_information);
        scrollInfo.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        ApiService apiService = ApiClient.getService();
        // Asks the info endpoint for "privacy_policy" with an empty second argument; the raw body
        // is parsed by hand below.
        Call<ResponseBody> call = apiService.getInfo("privacy_policy", "");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body()!=null) {
                    try {
                        // string() consumes the body, so it can be read only once. A read failure
                        // is handled as a failed call.
                        JsonObject policyResponse = new JsonParser().parse(response.body().string()).getAsJsonObject().get("response").getAsJsonObject();

                        // Only type "success" fills the text; any other type still reveals the
                        // panel, with no policy text in it.
                        if (policyResponse.get("type").getAsString().equals("success")) {
                            String policy = StringEscapeUtils.unescapeHtml4(policyResponse.get("content").getAsString());
                            // From API 24 the overload with a mode flag is used; older devices
                            // only have the one-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                policyView.setText(Html.fromHtml(policy, Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                policyView.setText(Html.fromHtml(policy));
                            }
                            // Needed for links in the rendered policy to respond to taps.
                            policyView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    } catch (IOException e) {
                        onFailure(call, e);
                    }

                    // This also runs after a read failure has already gone through onFailure.
                    scrollInfo.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                } else {
                    scrollInfo.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // An unsuccessful or empty response opens the data error screen, but only
                    // while the activity is not destroyed.
                    if (!isDestroyed()) {
                        Intent intent = new Intent(getApplicationContext(), Data_Error.class);
                        IntentExtras.putActivityName(PrivacyPolicy.this, intent, "activity");
                        if (getIntent().getExtras() != null) {
                            IntentExtras.copyExtras(PrivacyPolicy.this, intent);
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
                if (t instanceof IOException) {
                    // Once the user has left, no error screen opens.
                    if (isDestroyed()) return;
                    Intent intent = new Intent(getApplicationContext(), Connectivity_Error.class);
                    IntentExtras.putActivityName(PrivacyPolicy.this, intent, "activity");
                    if (getIntent().getExtras() != null) {
                        IntentExtras.copyExtras(PrivacyPolicy.this, intent);
                    }
                    startActivity(intent);
                    finish();

                } else if (!call.isCanceled() && !isDestroyed()) {
                    Intent intent = new Intent(getApplicationContext(), Data_Error.class);
                    IntentExtras.putActivityName(PrivacyPolicy.this, intent, "activity");
                    if (getIntent().getExtras() != null) {
                        IntentExtras.copyExtras(PrivacyPolicy.this, intent);
                    }
                    startActivity(intent);
                    finish();

                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
