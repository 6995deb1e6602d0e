/*
 * Runs a three-step registration wizard in a StepperLayout and submits the collected fields to the
 * account-creation API. onCreate builds the step list through addStep, hands it to
 * StepAdapaterRegistration and shows the help dialog on first launch. When the last step
 * completes, onCompleted reads each step's inputs into a positional args map, shows the progress
 * overlay and enqueues the request. The Retrofit callback uses the static view getters either to
 * switch the overlay to success and open MainActivity after a delay, or to hide it and toast an
 * error. A lost connection hands control to Connectivity_Error.
 */
package com.dravinor.animem2o.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.dravinor.animem2o.MyApplication;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.adapter.StepAdapaterRegistration;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.fragments.AboutYou;
import com.dravinor.animem2o.fragments.AccountSettings;
import com.dravinor.animem2o.fragments.PersonalInformation;
import com.dravinor.animem2o.helpers.ConnectivityReceiver;
import com.dravinor.animem2o.helpers.FontCache;
import com.github.paolorotolo.appintro.util.LayoutUtil;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import okhttp3.ResponseBody;

public class CreateAccount extends AppCompatActivity implements StepperLayout.StepperListener, ConnectivityReceiver.ConnectivityReceiverListener {
    public StepperLayout stepper;
    /**
     * Steps in display order, filled only through addStep, which reverses the order in
     * right-to-left layouts; the same list is given to the adapter and read again by onCompleted.
     */
    public final List<BlockingStep> steps = new Vector<>();
    public StepAdapaterRegistration stepAdapter;

    /**
     * Kept as a builder rather than a dialog, so each show() call builds and shows a fresh dialog.
     */
    public MaterialAlertDialogBuilder helpDialog;
    public TextView authText;
    public ProgressBar progressBar;
    public LinearLayout layoutProgress;
    public ImageView authActivate;
    /**
     * Overlay shown while the account request is in flight and hidden again on every failure path.
     */
    public RelativeLayout progressAuth;
    /**
     * Messages whose error message equals "FAILURE" are dropped; all others are shown as a long toast.
     */
    @Override
    public void onError(VerificationError message) {
        // Display a message
        if (!message.getErrorMessage().equals("FAILURE"))
            Toast.makeText(this, message.getErrorMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    //called when the complete button of the last step is clicked
    @Override
    public void onCompleted(View completeButton) {
        // Switches the overlay to its pending look: spinner visible, success icon hidden, neutral
        // background and in-progress text. The success path in the callback reverses each of
        // these.
        progressAuth.setVisibility(View.VISIBLE);
        layoutProgress.setBackgroundResource(R.drawable.bg_auth);
        progressBar.setVisibility(View.VISIBLE);
        authActivate.setVisibility(View.GONE);
        authText.setText(R.string.login_activity_auth);
        //collect the new user's fields from each step
        Map<String, String> map = new HashMap<>();
        // Each step type writes fixed keys, so the payload is the same whichever order addStep
        // left the list in: args[0] to args[2] come from AccountSettings, args[3] to args[6] from
        // PersonalInformation, and args[7] to args[10] from AboutYou.
        for (BlockingStep step : steps) {
            if (step instanceof AccountSettings) {
                AccountSettings accountSettings = (AccountSettings) step;
                map.put("args[0]",accountSettings.getEmail());
                map.put("args[1]",accountSettings.passwordInput.getText().toString());
                map.put("args[2]",accountSettings.verifyPasswordInput.getText().toString());
            } else if (step instanceof PersonalInformation) {
                PersonalInformation personalInformation = (PersonalInformation) step;
                map.put("args[3]",personalInformation.getFullNameInput().getText().toString());
                map.put("args[4]",personalInformation.getUsername());
                map.put("args[5]",personalInformation.getBirthDateInput().getText().toString());
                RadioGroup radioSexGroup = personalInformation.getSexGroup();
                int selectedId = radioSexGroup.getCheckedRadioButtonId();
                String gender = ((RadioButton) radioSexGroup.findViewById(selectedId)).getText().toString();
                // Maps the two localized radio labels to the API's male or female value; any other
                // label is sent as an empty string.
                map.put("args[6]",gender.equals("ذكر") ? "male" : gender.equals("أنثى") ? "female" : "");
            } else if (step instanceof AboutYou) {
                AboutYou aboutYou = (AboutYou) step;
                map.put("args[7]",aboutYou.firstInput.getText().toString());
                map.put("args[8]",aboutYou.secondInput.getText().toString());
                map.put("args[9]",aboutYou.thirdInput.getText().toString());
                map.put("args[10]",aboutYou.fourthInput.getText().toString());
            }
        }
        //request creating account
        ApiClient.getSystemService().create_account
                ("member", "Create_Account", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The body is parsed only when response.isSuccessful() holds and response.body() is non-null.
                // Every other outcome gets the generic retry toast.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // Reads the body as text and parses it; the body is expected to be a JSON
                        // object with an Error string and a response.content string.
                        JsonElement elem = new JsonParser().parse(response.body().string());
                        String error = elem.getAsJsonObject().get("Error").getAsString();
                        String content = elem.getAsJsonObject().get("response").getAsJsonObject().get("content").getAsString();
                        // Success needs both an empty Error and content equal to "success".
                        // Otherwise a non-empty Error is shown as is (Error "x" toasts "x"
                        // whatever the content), while an empty Error with any other content falls
                        // back to the generic message.
                        if (error.isEmpty() && content.equals("success")) {
                            getProgressBar(CreateAccount.this).setVisibility(View.GONE);
                            getLayoutProgress(CreateAccount.this).setBackgroundResource(R.drawable.bg_auth_success);
                            getAuthActivate(CreateAccount.this).setVisibility(View.VISIBLE);
                            getAuthText(CreateAccount.this).setText(R.string
                            .create_activity_auth_succ);
                            // Leaves the success state on screen for 2000 ms, then opens
                            // MainActivity and finishes so that back does not return to the
                            // wizard.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(CreateAccount.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }, 2000);
                        }else {
                            getProgressAuth(CreateAccount.this).setVisibility(View.GONE);
                            String text = error.isEmpty() ? "حصل خطأ أثناء محاولة مراجعة " +
                                    "البيانات يرجى المحاولة مجددا." : error;
                            Toast.makeText(CreateAccount.this, text, Toast.LENGTH_LONG).show();
                        }
                    } catch (IOException e) {
                        // Reading the body failed; hiding the overlay lets the user press complete
                        // again.
                        getProgressAuth(CreateAccount.this).setVisibility(View.GONE);
                        Toast.makeText(CreateAccount.this,  "حصل خطأ أثناء محاولة مراجعة " +
                                "البيانات يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    //request was unsuccessful
                    getProgressAuth(CreateAccount.this).setVisibility(View.GONE);
                    Toast.makeText(CreateAccount.this, "حصل خطأ أثناء محاولة مراجعة " +
                            "البيانات يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                //we failed connection to server
                getProgressAuth(CreateAccount.this).setVisibility(View.GONE);
                // A network or conversion failure gets the same recovery as an unsuccessful
                // response.
                Toast.makeText(CreateAccount.this, "حصل خطأ أثناء" +
                        " محاولة مراجعة البيانات" +
                        " يرجى المحاولة" +
                        " مجددا.", Toast.LENGTH_LONG).show();
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        // register connection status listener
        MyApplication.instance.setConnectivityListener(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.create_account);
        Typeface font = FontCache.get("fonts/cairo_1.ttf", this);
        // Applies the cached font to every TextView child of the toolbar, which covers the title
        // set just above.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setTypeface(font);
            }
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        stepper = findViewById(R.id.stepperLayout);
        authText = findViewById(R.id.auth_text);
        layoutProgress = findViewById(R.id.layout_progress);
        progressAuth = findViewById(R.id.progress_auth);
        // The overlay starts hidden; onCompleted shows it.
        progressAuth.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar_cyclic);
        authActivate = findViewById(R.id.Auth_activate);
        //add steps in the order you want them to be displayed
        addStep(new AccountSettings());
        addStep(new PersonalInformation());
        addStep(new AboutYou());
        //pass a FragmentManager to a StepAdapter, so it can load Step Fragments into the
        // StepperLayout.
        stepAdapter = new StepAdapaterRegistration(getSupportFragmentManager(), this, steps);
        stepper.setAdapter(stepAdapter); // <- set the adapter to the StepperLayout
        // The limit equals the step count, so every step page stays loaded and onCompleted can
        // read input views from steps no longer on screen.
        stepper.setOffscreenPageLimit(steps.size());
        stepper.setListener(this); // <- set the StepperListener

        // These are the stepper's own navigation buttons, looked up by the library's ids.
        final Button prevButton = stepper.findViewById(R.id.ms_stepPrevButton);
        Button nextButton = stepper.findViewById(R.id.ms_stepNextButton);
        Button finishButton = stepper.findViewById(R.id.ms_stepCompleteButton);
        // setCompoundDrawableTintMode needs API 23. DST mode keeps the destination pixels, so a
        // tint leaves the button arrows unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            prevButton.setCompoundDrawableTintMode(PorterDuff.Mode.DST);
            nextButton.setCompoundDrawableTintMode(PorterDuff.Mode.DST);
            finishButton.setCompoundDrawableTintMode(PorterDuff.Mode.DST);
        }

        //--------------------------help_dialog-------------------------------------------
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this,R.style.DialogEpisodeHelpMaterial);
        dialogBuilder.setView(R.layout.members_help);
        dialogBuilder.setPositiveButton(R.string.accept_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog is not cancelable, so only the accept button closes it.
        dialogBuilder.setCancelable(false);
        helpDialog = dialogBuilder;
        //--------------------------Show the help dialog the first time---------------------
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is written right after the first display, so the dialog appears automatically
        // once until app data is cleared; after that only the help menu item shows it. The key is
        // shared with Login.
        if (!pref.getBoolean(Login.membersHelpKey, false)) {
            helpDialog.show();
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(Login.membersHelpKey, true);
            editor.apply();
        }
    }
    //--------------------------Menu settings help button--------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_members_help, menu);
        return true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStepSelected(int newStepPosition) {

    }
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // On disconnect, hands over to Connectivity_Error with this class name under the
        // "activity" key (the key Data_Error.relaunchActivity reads back) plus this activity's own
        // extras, then finishes.
        if (!isConnected) {
            Intent intent = new Intent(getApplicationContext(),
                    Connectivity_Error.class);
            intent.putExtra("activity", CreateAccount.class.getName());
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
            // The font for android.R.id.button1 is set after helpDialog.show() returns, and only when
            // that window is non-null.
            case R.id.help:
                Window window = helpDialog.show().getWindow();
                if (window != null) {
                    TextView btn1 = window.findViewById(android.R.id.button1);
                    btn1.setTypeface(FontCache.get("fonts/cairo_1.ttf", this));
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Static accessors used by the anonymous request callback in onCompleted to reach the overlay
     * views of a given activity instance.
     */
    public static ProgressBar getProgressBar(CreateAccount account) {
        return account.progressBar;
    }
    public static LinearLayout getLayoutProgress(CreateAccount account) {
        return account.layoutProgress;
    }
    public static ImageView getAuthActivate(CreateAccount account) {
        return account.authActivate;
    }
    public static TextView getAuthText(CreateAccount account) {
        return account.authText;
    }
    public static RelativeLayout getProgressAuth(CreateAccount account) {
        return account.progressAuth;
    }

    /**
     * Keeps the list in visual order. In right-to-left layouts each step is inserted at the front,
     * so adding AccountSettings, PersonalInformation and AboutYou yields [AboutYou,
     * PersonalInformation, AccountSettings]; otherwise steps are appended. Must run before the
     * adapter is created in onCreate.
     */
    public final void addStep(BlockingStep step)
    {
        if (LayoutUtil.isRtl(getApplicationContext()))
        {
            steps.add(0,step);
        }
        else
            steps.add(step);
    }
    /**
     * Closes the activity when the stepper reports a return.
     */
    @Override
    public void onReturn() {
        finish();
    }
}
