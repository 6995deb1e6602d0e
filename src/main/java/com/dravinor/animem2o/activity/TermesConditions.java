/*
 * Shows the terms and conditions text fetched from the server, with a progress view in place of
 * the content until the reply arrives. onCreate sets up the toolbar and drawer, then enqueues one
 * info request. Its callback renders the returned HTML into a text view with clickable links. An
 * unsuccessful reply, or a failure that is not an IO error on a call that was not canceled, opens
 * the data error screen. An IO failure opens the connectivity error screen. In each error case the
 * screen passes its name and any extras it was started with, then finishes.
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

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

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

public class TermesConditions extends NavigationActivity{
    
    /**
     * Loading view shown while the request is pending and hidden again on every path through the
     * callbacks.
     */
    public RelativeLayout progressBar;
    public LinearLayout contentLayout;
    public CustomTextView infoText;
    /**
     * Static, so one press time is shared by every instance of this screen; the two-second check
     * reads it on the next press.
     */
    public static long lastBackPressTime;
    
    @Override
    public void onBackPressed() {
        // Leave only on a second back press within two seconds
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            getOnBackPressedDispatcher().onBackPressed();
            finish();
        }
        else {
            Toast.makeText(getBaseContext(), "اضغط رجوع مرة أخرى للعودة للصفحة الرئيسية", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termes_conditions);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setToolbarTitle(toolbar,getResources().getString(R.string.menu_termes_condition),getApplicationContext());

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        setupNavigationHeader(navigationView);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        progressBar = findViewById(R.id.progressBar);
        contentLayout = findViewById(R.id.scroll_info);
        infoText = findViewById(R.id.termes_and_conditions_information);

        // Content starts hidden with the progress view shown; each outcome of the callback swaps
        // them back.
        contentLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Retrofit delivers these callbacks on the main thread, so the views can be changed
        // directly inside them.
        ApiClient.getService().getInfo("termes_and_conditions","").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful() && response.body()!=null) {
                    try {
                        JsonObject jsonResponse = new JsonParser().parse(response.body().string()).getAsJsonObject().get("response").getAsJsonObject();
                        // Any type other than success leaves the text view unchanged, but the
                        // content is still revealed below.
                        if (jsonResponse.get("type").getAsString().equals("success")) {
                            // The content arrives with HTML entities escaped; unescaping first
                            // turns, for example, &lt;b&gt; into <b>, so fromHtml renders it as
                            // bold markup instead of showing the tags as text.
                            String content = StringEscapeUtils.unescapeHtml4(jsonResponse.get("content").getAsString());

                            // From API level 24 the overload that takes a mode is used; older
                            // versions only have the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                infoText.setText(Html.fromHtml(content,Html.FROM_HTML_MODE_COMPACT));
                            else
                                infoText.setText(Html.fromHtml(content));

                            // Makes links in the rendered HTML respond to taps.
                            infoText.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    } catch (IOException e) {onFailure(call, e);}

                    // These lines run after the try in every case, including after a read error
                    // was handed to onFailure, which may already have started the connectivity
                    // error screen.
                    contentLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
                else  {

                    contentLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    // The error screen opens only while this activity is alive; the view swap
                    // above happens either way.
                    if(!isDestroyed()) {

                        Intent intent = new Intent(getApplicationContext(), Data_Error.class);
                        // Passes this screen's name under the activity key; extras it was started
                        // with are copied only when there are any.
                        IntentExtras.putActivityName(TermesConditions.this, intent, "activity");
                        if (getIntent().getExtras() != null)
                            IntentExtras.copyExtras(TermesConditions.this, intent);

                        startActivity(intent);
                        // Finishing removes this screen, so the error screen replaces it instead
                        // of stacking above it.
                        finish();
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                contentLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // IO errors, such as a lost network, go to the connectivity screen; other errors
                // go to the data screen unless the call was canceled or the activity is gone.
                if(t instanceof IOException) {
                    // Once the user has left, no error screen opens.
                    if (isDestroyed()) return;
                    Intent intent = new Intent(getApplicationContext(), Connectivity_Error.class);
                    IntentExtras.putActivityName(TermesConditions.this, intent, "activity");
                    if (getIntent().getExtras() != null)
                        IntentExtras.copyExtras(TermesConditions.this, intent);

                    startActivity(intent);
                    finish();
                }
                else if(!call.isCanceled() && !isDestroyed()) {
                    Intent intent = new Intent(getApplicationContext(), Data_Error.class);
                    IntentExtras.putActivityName(TermesConditions.this, intent, "activity");
                    if (getIntent().getExtras() != null)
                        IntentExtras.copyExtras(TermesConditions.this, intent);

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
