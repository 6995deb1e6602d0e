/*
 * Runs a contact form screen where the user enters an email, name, country, a category chosen by
 * radio button, a title and a description, with a live length counter under each text field except
 * email. onCreate wires the toolbar, navigation drawer and progress overlay. onResume binds the
 * form views and their listeners, and onPause clears and releases them, with viewsBound keeping
 * the two in step. On send, the values are checked one at a time in a fixed order. A form that
 * passes every check goes to submitContact, whose asynchronous callback either shows a result
 * dialog through showConfirmationDialog or opens an error screen and finishes. Closing the result
 * dialog returns to MainActivity.
 */
package com.dravinor.animem2o.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;

import com.dravinor.animem2o.NavigationActivity;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.helpers.CustomEditText;
import com.dravinor.animem2o.helpers.CustomMaterialButton;
import com.dravinor.animem2o.helpers.CustomTextView;
import com.google.android.material.navigation.NavigationView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import generated.outline.support.extras.IntentExtras;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

/**
 * Inherits from NavigationActivity the setToolbarTitle, setupNavigationHeader and isScreenOn
 * helpers and the drawer item listener used below.
 */
public class Contact_US extends NavigationActivity {

    /**
     * Static, so every instance of this screen shares the last press time. It starts at 0, so the
     * first press only shows the toast.
     */
    public static long back_pressed;

    public CustomEditText emailInput;
    public CustomEditText nameInput;
    public CustomTextView nameCounter;
    public CustomEditText countryInput;
    public CustomTextView countryCounter;
    public RadioGroup categoryGroup;
    public CustomEditText titleInput;
    public CustomTextView titleCounter;
    public CustomEditText descInput;
    public CustomTextView descCounter;
    public CustomTextView errorText;

    public RelativeLayout progressBar;

    public MaterialAlertDialogBuilder dialogBuilder;

    /**
     * True between onResume binding the form views and onPause releasing them. It stops onResume
     * from binding twice and onPause from clearing views that are not bound.
     */
    public boolean viewsBound = false;

    // A second back press within two seconds is needed to leave the screen.
    @Override
    public void onBackPressed() {
        // Example: a press at 10,000 ms stores 10,000, and a second press at 11,500 ms leaves
        // because 12,000 > 11,500. A press at 12,500 ms instead shows the toast again and restarts
        // the window.
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            this.finish();
        } else {
            Toast.makeText(getBaseContext(), "اضغط رجوع مرة أخرى للعودة للصفحة الرئيسية", Toast.LENGTH_SHORT).show();
            back_pressed = System.currentTimeMillis();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact__us);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setToolbarTitle(toolbar,getResources().getString(R.string.menu_contact_us),getApplicationContext());
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        setupNavigationHeader(navigationView);

        // The toggle links the toolbar's drawer button to the drawer, and syncState makes the
        // button icon match whether the drawer is currently open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The activity itself handles drawer item taps, through the listener it inherits.
        navigationView.setNavigationItemSelectedListener(this);

        // The progress overlay is bound here once because onPause does not release it, unlike the
        // form views that are bound in onResume.
        progressBar = findViewById(R.id.progressBar);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the builder stored by showConfirmationDialog so this activity no longer holds it.
        if (dialogBuilder != null) dialogBuilder = null;
    }

    // Clears and releases the form views; they are bound again in onResume.
    @SuppressLint("SetTextI18n")
    @Override
    public void onPause() {
        super.onPause();
        try {
            // Clearing runs only when isScreenOn reports true. Otherwise the views stay bound and
            // viewsBound stays true, so the next onResume skips rebinding.
            if (isScreenOn(getApplicationContext())) {
                if (viewsBound) {
                    if (emailInput != null){
                        Objects.requireNonNull(emailInput.getText()).clear();
                        emailInput = null;
                    }
                    // An input and its counter are released only as a pair: if just one of them is
                    // null, both are left as they are.
                    if (nameInput != null && nameCounter != null){
                        // Clearing the text fires the field's watcher, which writes to its
                        // counter. That is why each text is cleared before its counter field is
                        // set to null; the reverse order would make the watcher hit a null
                        // counter.
                        Objects.requireNonNull(nameInput.getText()).clear();
                        nameInput = null;
                        nameCounter.setText(null);
                        nameCounter = null;
                    }
                    if (countryInput != null && countryCounter != null){
                        Objects.requireNonNull(countryInput.getText()).clear();
                        countryInput = null;
                        countryCounter.setText(null);
                        countryCounter = null;
                    }
                    if (categoryGroup != null){
                        // After clearCheck no button is checked, so getCheckedRadioButtonId
                        // returns -1 until the user picks again.
                        categoryGroup.clearCheck();
                        categoryGroup = null;
                    }
                    if (titleInput != null && titleCounter != null){
                        Objects.requireNonNull(titleInput.getText()).clear();
                        titleInput = null;
                        titleCounter.setText(null);
                        titleCounter = null;
                    }
                    if (descInput != null && descCounter != null){
                        Objects.requireNonNull(descInput.getText()).clear();
                        descInput = null;
                        descCounter.setText(null);
                        descCounter = null;
                    }
                    if (errorText != null){
                        errorText.setText(null);
                        errorText = null;
                    }
                    viewsBound = false;
                }
            }
        } catch (RuntimeException ex) {
            // A runtime failure while clearing is printed and swallowed. If it happens before the
            // flag reset, viewsBound stays true.
            ex.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();
        // Binds on first start or after onPause has released the views, so a resume without an
        // earlier release does not bind again.
        if (!viewsBound){
            emailInput = findViewById(R.id.contact_email);
            nameInput = findViewById(R.id.contact_name);
            nameCounter = findViewById(R.id.counter_contact_name);
            // Counter text shows the limit first and then the current length, starting at 0 for
            // the empty field.
            nameCounter.setText("100 / 0");
            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The whole text length, e.g. typing a fourth character into "abc" gives 4.
                    int progress = s.length();
                    nameCounter.setText("100 / " + progress);
                    // The counter turns red once the length passes the limit and is white at the
                    // limit or below. For example, 100 characters is white and 101 is red.
                    if (isWithinLimit(progress, 100)) {
                        nameCounter.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                    } else {
                        nameCounter.setTextColor(ResourcesCompat.getColor(getResources(), R.color.minColorRed, null));
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            countryInput = findViewById(R.id.contact_country);
            countryCounter = findViewById(R.id.counter_contact_country);
            countryCounter.setText("20 / 0");
            countryInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int progress = s.length();
                    countryCounter.setText("20 / " + progress);
                    // Same scheme as the name counter with a limit of 20: 20 characters stays
                    // white and 21 turns red.
                    if (isWithinLimit(progress, 20)) {
                        countryCounter.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                    } else {
                        countryCounter.setTextColor(ResourcesCompat.getColor(getResources(), R.color.minColorRed, null));
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            categoryGroup = findViewById(R.id.contact_category_array);
            titleInput = findViewById(R.id.contact_title);
            titleCounter = findViewById(R.id.counter_contact_title);
            titleCounter.setText("200 / 0");
            titleInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int progress = s.length();
                    titleCounter.setText("200 / " + progress);
                    // Same scheme with a limit of 200 for the title.
                    if (isWithinLimit(progress, 200)) {
                        titleCounter.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                    } else {
                        titleCounter.setTextColor(ResourcesCompat.getColor(getResources(), R.color.minColorRed, null));
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            descInput = findViewById(R.id.contact_desc);
            descCounter = findViewById(R.id.counter_contact_desc);
            descCounter.setText("3000 / 0");
            descInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int progress = s.length();
                    descCounter.setText("3000 / " + progress);
                    // Same scheme with a limit of 3000 for the description.
                    if (isWithinLimit(progress, 3000)) {
                        descCounter.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                    } else {
                        descCounter.setTextColor(ResourcesCompat.getColor(getResources(), R.color.minColorRed, null));
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            errorText = findViewById(R.id.Error_Text);

            CustomMaterialButton sendButton = findViewById(R.id.send_contact);

            // The listener reads the form fields at click time, so it depends on them being bound
            // by this method and not yet released by onPause.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Email is checked first. When it fails, only the email field is cleared
                        // and none of the later checks run.
                        String email = Objects.requireNonNull(emailInput.getText()).toString();
                        if (!email.isEmpty() && isValidEmail(email)) {
                            String name = Objects.requireNonNull(nameInput.getText()).toString();
                            // Each check returns at the first failure, so only one error shows at
                            // a time. isWithinLimit(name, 3) is true for 3 or fewer characters, so
                            // a name must be 4 to 100 characters long: "Bob" is rejected and
                            // "Bobby" passes.
                            if (name.isEmpty() || isWithinLimit(name, 3) || !isWithinLimit(name, 100)) {
                                nameInput.getText().clear();
                                errorText.setVisibility(View.VISIBLE);
                                errorText.setText("هذا الاسم غير مقبول لتجاوزه عدد الحروف المقبولة رجاء إعادة المحاولة.");
                                return;
                            }
                            String country = Objects.requireNonNull(countryInput.getText()).toString();
                            // Country has no separate empty check: an empty value has length 0,
                            // which is within 3 and so is rejected. This gives the same shape of
                            // range, 4 to 20 characters.
                            if (isWithinLimit(country, 3) || !isWithinLimit(country, 20)) {
                                countryInput.getText().clear();
                                errorText.setVisibility(View.VISIBLE);
                                errorText.setText("هذا البلد غير مقبول لتجاوزه عدد الحروف المقبولة رجاء إعادة المحاولة.");
                                return;
                            }
                            // -1 is what RadioGroup returns when no button is checked.
                            if (categoryGroup.getCheckedRadioButtonId() == -1) {
                                errorText.setVisibility(View.VISIBLE);
                                errorText.setText("لم يتم اختيار صنف الرسالة رجاء قم بتحديد صنف رسالتك");
                                return;
                            }
                            // The label of the checked button is sent as the category, so changing
                            // a button's text in the layout changes the value sent.
                            RadioButton categoryButton = findViewById(categoryGroup.getCheckedRadioButtonId());
                            String category = categoryButton.getText().toString();
                            String title = Objects.requireNonNull(titleInput.getText()).toString();
                            // Title must be 4 to 200 characters and the description 4 to 3000.
                            // Unlike the email, name and country fields, these fields keep their
                            // text when they fail.
                            if (title.isEmpty() || isWithinLimit(title, 3) || !isWithinLimit(title, 200)) {
                                errorText.setVisibility(View.VISIBLE);
                                errorText.setText("هذا العنوان غير مقبول لتجاوزه عدد الحروف المقبولة رجاء إعادة المحاولة.");
                                return;
                            }
                            String desc = Objects.requireNonNull(descInput.getText()).toString();
                            if (desc.isEmpty() || isWithinLimit(desc, 3) || !isWithinLimit(desc, 3000)) {
                                errorText.setVisibility(View.VISIBLE);
                                errorText.setText("هذه الرسال غير مقبول لتجاوزه عدد الحروف المقبولة رجاء إعادة المحاولة.");
                                return;
                            }
                            // The error line is hidden and emptied before sending, so a message
                            // from an earlier attempt does not stay on screen.
                            errorText.setVisibility(View.GONE);
                            errorText.setText("");
                            submitContact(email, name, country, category, title, desc);
                        } else {
                            emailInput.getText().clear();
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText("رجاء قم بإدخال بريد إلكتروني صالح , البريد الإلكتروني الذي أدخلته غير مقبول");
                        }
                    } catch (RuntimeException ex) {
                        // Any runtime failure, such as a field left null by onPause, is printed
                        // and the click does nothing more.
                        ex.printStackTrace();
                    }
                }
            });

            viewsBound = true;
        }

    }

    public final boolean isValidEmail(String email) {
        final String regex = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.find();
    }

    /**
     * True when the length is at most target, so a string of exactly target characters counts as
     * within the limit.
     */
    public final boolean isWithinLimit(String param, int target) {
        return param.length() <= target;
    }

    /**
     * Integer form of the check, used by the counters with the current text length.
     */
    public final boolean isWithinLimit(int param, int target) {
        return param <= target;
    }

    @SuppressLint("SetTextI18n")
    public final void submitContact(String email, String name, String country, String category, String title, String desc) {

        Map<String, String> params = new HashMap<>();

        params.put("args[0]", email);
        params.put("args[1]", name);
        params.put("args[2]", country);
        params.put("args[3]", category);
        params.put("args[4]", title);
        params.put("args[5]", desc);

        progressBar.setVisibility(View.VISIBLE);

        Call<ResponseBody> call = ApiClient.getService().addContact("contact","addContact",params);

        // The call is enqueued rather than executed, so this method returns at once and the
        // outcome arrives later in one of the two callback methods.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {

                        // The body is read once as a string. The reply must be a JSON object whose
                        // "response" object holds the string fields "type" and "content". A
                        // missing field or a non-object value throws a runtime exception, and a
                        // read error throws IOException.
                        JsonObject json = new JsonParser().parse(response.body().string()).getAsJsonObject();
                        JsonObject response_result = json.get("response").getAsJsonObject();

                        String type = response_result.get("type").getAsString();
                        String cont = response_result.get("content").getAsString();

                        progressBar.setVisibility(View.GONE);

                        // The activity stays open while the dialog shows and finishes only when
                        // the dialog is dismissed.
                        showConfirmationDialog(type, cont);

                    } catch (IOException | RuntimeException e) {
                        progressBar.setVisibility(View.GONE);
                        // An unreadable reply is handled as a failed call.
                        onFailure(call, e);
                    }

                } else {
                    // A status outside the 2xx range or an empty body opens the data error screen.
                    // It passes this activity's name under "activity", copies any extras this
                    // screen was started with, and then finishes this screen.
                    progressBar.setVisibility(View.GONE);
                    Intent errorIntent = new Intent(getApplicationContext(), Data_Error.class);
                    IntentExtras.putActivityName(Contact_US.this, errorIntent,"activity");
                    if (getIntent().getExtras() != null) {
                        IntentExtras.copyExtras(Contact_US.this,errorIntent);
                    }
                    startActivity(errorIntent);
                    Contact_US.this.finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // An IOException counts as a connection problem and leads to the connectivity
                // error screen. Any other throwable, including a parse failure passed on from
                // onResponse, leads to the data error screen.
                if (t instanceof IOException) {
                    // Once the user has left, no error screen opens.
                    if (isDestroyed()) return;
                    Intent errorIntent = new Intent(getApplicationContext(), Connectivity_Error.class);
                    IntentExtras.putActivityName(Contact_US.this, errorIntent,"activity");
                    if (getIntent().getExtras() != null) {
                        IntentExtras.copyExtras(Contact_US.this,errorIntent);
                    }
                    startActivity(errorIntent);
                    finish();
                } else {
                    // A canceled call only hides the progress overlay and opens no screen.
                    if (!call.isCanceled()) {
                        if (!isDestroyed()) {
                            Intent errorIntent = new Intent(getApplicationContext(), Data_Error.class);
                            IntentExtras.putActivityName(Contact_US.this, errorIntent,"activity");
                            if (getIntent().getExtras() != null) {
                                IntentExtras.copyExtras(Contact_US.this,errorIntent);
                            }
                            startActivity(errorIntent);
                            finish();
                        }
                    }
                }
            }
        });

    }

    @SuppressLint("SetTextI18n")
    public final void showConfirmationDialog(@NonNull String type, @NonNull String cont) {
        LayoutInflater factory = LayoutInflater.from(this);
        // Inflated without a parent because the dialog supplies the container when setView
        // attaches the view.
        final NestedScrollView confirmationDialog = (NestedScrollView) factory.inflate(R.layout.confirmation_dialog_request,null);

        ImageView icon = confirmationDialog.findViewById(R.id.icon_confirmation);
        CustomTextView title = confirmationDialog.findViewById(R.id.title_confirmation);

        if (type.equals("error")) {
            icon.setImageResource(R.drawable.ic_warning_black_24dp);
            // SRC_ATOP tints only the icon's drawn pixels and leaves its transparent areas clear,
            // so the shape stays the same.
            icon.setColorFilter(ContextCompat.getColor(this,R.color.dialog_icon), PorterDuff.Mode.SRC_ATOP);
        } else {
            icon.setImageResource(R.drawable.ic_done_black_24dp);
            icon.setColorFilter(ContextCompat.getColor(this,R.color.request_done), PorterDuff.Mode.SRC_ATOP);
        }

        title.setText(cont);

        dialogBuilder = new MaterialAlertDialogBuilder(this, R.style.DialogRequestTheme);
        dialogBuilder.setView(confirmationDialog);

        dialogBuilder.setPositiveButton(R.string.accept_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Every dismissal opens MainActivity and finishes this screen, whether the reply was an
        // error or a success.
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Intent data = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(data);
                Contact_US.this.finish();
            }
        });

        // Not cancelable, so back presses and taps outside leave the dialog open, and the accept
        // button is what closes it.
        dialogBuilder.setCancelable(false);

        // The builder stays in a field that onDestroy releases.
        dialogBuilder.show();

    }
}
