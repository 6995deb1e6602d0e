/*
 * Shows the signed-in member's account data, lets the user change the password and public display
 * name, and sends the change to the server. onAttach must run first, because onCreateView and
 * saveAccountSettings read data and progress hooks from the host listener. Saving checks the
 * fields locally, then hands the request to the static nested UpdateAccountSettingsCallback. That
 * callback reads the fragment's private content, listener and password fields through static
 * accessors. Every path starts with setDataLoadProgress and ends by calling setContentVisibility,
 * either at once or, after success, one second later.
 */
package com.dravinor.animem2o.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.helpers.OnFragmentInteractionListener;
import com.dravinor.animem2o.model.ModelProfile;
import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public class Profile_Account_Settings extends Fragment {

    /**
     * Profile object taken from the host in onCreateView. On success the callback changes this
     * same object and passes it back through refresh_data.
     */
    private ModelProfile.Content content;
    /**
     * Set in onAttach and cleared to null in onDetach. Every save step and callback path calls
     * through it.
     */
    private OnFragmentInteractionListener listener;

    private EditText usernameInput;
    private EditText emailInput;
    private EditText aliasInput;
    private EditText fullNameInput;
    private EditText birthDateInput;
    private RadioGroup sexGroup;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText verifyPasswordInput;
    private MaterialButton saveButton;

    public Profile_Account_Settings () {
        // Required empty public constructor
    }

    /**
     * Static accessors let the response callback UpdateAccountSettingsCallback read these
     * private fields.
     */
    public static ModelProfile.Content getContent (Profile_Account_Settings settings) {
        return settings.content;
    }

    public static OnFragmentInteractionListener getListener (Profile_Account_Settings settings) {
        return settings.listener;
    }

    public static EditText getOldPasswordInput (Profile_Account_Settings settings) {
        return settings.oldPasswordInput;
    }

    public static EditText getNewPasswordInput (Profile_Account_Settings settings) {
        return settings.newPasswordInput;
    }

    public static EditText getVerifyPasswordInput (Profile_Account_Settings settings) {
        return settings.verifyPasswordInput;
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);

        // The host activity must implement OnFragmentInteractionListener; any other host makes
        // attaching fail with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile__account__settings, container, false);

        // With no listener, the fields are never bound and the save button gets no click handler,
        // so the bare layout is shown and nothing can be saved.
        if (listener == null) {
            return view;
        }

        usernameInput = (EditText) view.findViewById(R.id.input_username);
        emailInput = (EditText) view.findViewById(R.id.input_email);
        oldPasswordInput = (EditText) view.findViewById(R.id.input_old_password);
        newPasswordInput = (EditText) view.findViewById(R.id.input_new_password);
        verifyPasswordInput = (EditText) view.findViewById(R.id.input_verify_new_password);
        aliasInput = (EditText) view.findViewById(R.id.input_alias);
        fullNameInput = (EditText) view.findViewById(R.id.input_fullname);
        birthDateInput = (EditText) view.findViewById(R.id.input_birthdate);
        sexGroup = (RadioGroup) view.findViewById(R.id.input_sex);
        saveButton = (MaterialButton) view.findViewById(R.id.save_account_settings);

        content = listener.getData();

        usernameInput.setText(content.getUsername());
        emailInput.setText(content.getMail());
        aliasInput.setText(content.getShowName());
        fullNameInput.setText(content.getFullname());
        birthDateInput.setText(content.getBirthDate());

        if (getActivity() != null) {
            // Resolves the stored sex string as the name of a view id in the app package.
            // getIdentifier returns 0 when no id has that name.
            int sexId = getResources().getIdentifier(content.getSex(), "id", getActivity().getPackageName());
            sexGroup.check(sexId);
        }

        // Sex is shown read-only here, and it is not part of the update request built below.
        sexGroup.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAccountSettings();
            }
        });

        return view;
    }

    @Override
    public void onDetach () {
        super.onDetach();

        listener = null;
    }

    /**
     * Shows the loading state first. Each failed check then sets an inline error, shakes the
     * field, restores the content view and returns, so the request is sent only when every check
     * passes.
     */
    private void saveAccountSettings () {

        listener.setDataLoadProgress();
        final String oldPassword = oldPasswordInput.getText().toString();
        final String newPassword = newPasswordInput.getText().toString();
        final String verifyPassword = verifyPasswordInput.getText().toString();

        // check if the passwords fields are filled in right way.
        if (!oldPassword.isEmpty() || !newPassword.isEmpty() || !verifyPassword.isEmpty()) {

            // The password checks run as soon as any of the three fields has text. For example, if
            // only the old password is filled, the next check stops at the new-password field. If
            // all three are empty, the password is left unchanged and empty strings are sent.
            if (oldPassword.isEmpty()) {
                oldPasswordInput.setError("يجب أن يتم ملأ هذه الخانة أيضا لتغيير كلمة السر.");

                oldPasswordInput.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_input));
                listener.setContentVisibility();
                return;
            }

            if (newPassword.isEmpty()) {
                newPasswordInput.setError("يجب أن يتم ملأ هذه الخانة أيضا لتغيير كلمة السر.");

                newPasswordInput.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_input));
                listener.setContentVisibility();
                return;
            }

            if (verifyPassword.isEmpty()) {
                verifyPasswordInput.setError("يجب أن يتم ملأ هذه الخانة أيضا لتغيير كلمة السر.");

                verifyPasswordInput.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_input));
                listener.setContentVisibility();
                return;
            }

            // Only the new password's length is checked, and the range includes both ends: 7
            // characters fail, while 8 and 20 pass. The verify field only has to equal it.
            if ((newPassword.length() < 8) || (newPassword.length() > 20)) {
                newPasswordInput.setError("يجب أن تكون كلمة السر بين 8 و 20 حروف و أرقام.");

                newPasswordInput.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_input));
                listener.setContentVisibility();
                return;
            }

            if (!newPassword.equals(verifyPassword)) {
                verifyPasswordInput.setError("كلمة سر التأكيد المدخلة غير متطابقة مع كلمة السر المدخلة.");

                verifyPasswordInput.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_input));
                listener.setContentVisibility();
                return;
            }

        }

        // An empty alias passes and is sent as-is. Any non-empty alias must have at least 3
        // characters, so "ab" fails and "abc" passes.
        final String aliasName = aliasInput.getText().toString();

        // if an alias is given, make sure that it has 3 characters at least.
        if (!aliasName.isEmpty() && aliasName.length() < 3) {

            aliasInput.setError("يجب أن يكون الاسم المعروض علنا 3 حروف على الأقل.");

            aliasInput.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_input));
            listener.setContentVisibility();
            return;
        }

        // args[0] : UserID | args[1] : OldPassword | args[2] : NewPassword | args[3] : VerifyPassword | args[4] : DisplayName
        final Map<String, String> args = new HashMap<>();
        args.put("args[0]", String.valueOf(content.getUserID()));
        args.put("args[1]", oldPassword);
        args.put("args[2]", newPassword);
        args.put("args[3]", verifyPassword);
        args.put("args[4]", aliasName);

        // The callback gets this fragment and the alias that was sent, so that after success it
        // can apply the alias to the local profile.
        ApiClient.getSystemService().update_account_settings(
                "member",
                "update_account_settings",
                args
        ).enqueue(new UpdateAccountSettingsCallback(this, aliasName));
    }

/**
 * Static nested callback that keeps a reference to the fragment it updates. It reaches the
 * fragment's private state only through the static accessors above.
 */
public static class UpdateAccountSettingsCallback implements Callback<ResponseBody> {

    public final Profile_Account_Settings   settings;
    public final String    alias;

    public UpdateAccountSettingsCallback (Profile_Account_Settings settings, String alias) {
        this.settings = settings;
        this.alias    = alias;
    }

    @Override
    public void onResponse (Call<ResponseBody> call, Response<ResponseBody> response) {

        // A non-2xx status or a missing body ends with the generic retry toast and the content
        // view shown again.
        if (response.isSuccessful() && response.body() != null) {

            try {

                // The body must be a JSON object with a string "Error" and a "response" object
                // holding a string "content". On success "response" must also hold a string
                // "token". A missing key makes get return null, and the resulting exception is
                // caught below.
                JsonElement json = new JsonParser().parse(response.body().string());

                final String error    = json.getAsJsonObject().get("Error").getAsString();
                final String content  = json.getAsJsonObject().get("response").getAsJsonObject().get("content").getAsString();

                // Success needs both an empty "Error" and a "content" of exactly "success". For
                // example, an empty Error with any other content goes to the generic-message
                // branch.
                if (error.isEmpty() && (content.equals("success"))) {

                    // The token is read before any local change, so if it is missing the catch
                    // runs while the profile object is still untouched.
                    String newToken = json.getAsJsonObject().get("response").getAsJsonObject().get("token").getAsString();

                    // If the alias name is not empty, update the new display name.
                    if (! alias.isEmpty()) Profile_Account_Settings.getContent(settings).setShowName(alias);

                    // If the new token is not empty, update the new token.
                    if (! newToken.isEmpty()) Profile_Account_Settings.getContent(settings).setToken(newToken);

                    // refresh data and update ui.
                    Profile_Account_Settings.getListener(settings).refresh_data(Profile_Account_Settings.getContent(settings));

                    // Clears the password fields so a later save does not send the same password
                    // change again.
                    Profile_Account_Settings.getOldPasswordInput(settings).getText().clear();
                    Profile_Account_Settings.getNewPasswordInput(settings).getText().clear();
                    Profile_Account_Settings.getVerifyPasswordInput(settings).getText().clear();

                    // Shows the done state, then restores the content view one second later on the
                    // main thread.
                    Profile_Account_Settings.getListener(settings).setDoneLoadProgress();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run () {

                            Profile_Account_Settings.getListener(settings).setContentVisibility();
                        }
                    }, 1000);

                } else {

                    Profile_Account_Settings.getListener(settings).setContentVisibility();
                    // The server's own error text is shown when present. An empty Error, which
                    // here means content was not "success", falls back to the generic message.
                    final String message = error.isEmpty() ? "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا." : error;
                    Toast.makeText(settings.getContext(), message , Toast.LENGTH_LONG).show();
                }
            } catch (IOException | RuntimeException e) {
                // A reply that is not the expected JSON ends the same way as an unreadable body.
                Profile_Account_Settings.getListener(settings).setContentVisibility();
                Toast.makeText(
                        settings.getContext(),
                        "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا.",
                        Toast.LENGTH_LONG
                ).show();
            }
        } else {

            Profile_Account_Settings.getListener(settings).setContentVisibility();
            Toast.makeText(
                    settings.getContext(),
                    "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا.",
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    @Override
    public void onFailure (Call<ResponseBody> call, Throwable t) {

        // Network or request failure: content is restored and the generic retry toast is shown,
        // and nothing local is changed.
        Profile_Account_Settings.getListener(settings).setContentVisibility();
        Toast.makeText(
                settings.getContext(),
                "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا.",
                Toast.LENGTH_LONG
        ).show();
    }
}
}
