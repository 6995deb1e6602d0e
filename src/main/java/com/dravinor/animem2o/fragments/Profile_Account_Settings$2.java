package com.dravinor.animem2o.fragments;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import d.e.d.u;
import d.e.d.x;

import j.I;
import j.b_2;
import j.d_2;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Response handler for update_account_settings. Every outcome ends in the listener's
 * setContentVisibility, either directly or after a delay.
 */
public class Profile_Account_Settings$2 implements d_2<ResponseBody> {

    public final Profile_Account_Settings   settings;
    public final String    alias;

    public Profile_Account_Settings$2 (Profile_Account_Settings settings, String alias) {
        this.settings = settings;
        this.alias    = alias;
    }

    @Override
    public void a (b_2<ResponseBody> call, I<ResponseBody> response) {

        if (response.a() && response.b != null) {

            try {

                u json = new x().a(response.b.string());

                final String error    = json.e().a("Error").g();
                final String content  = json.e().a("response").e().a("content").g();

                // Success needs an empty "Error" and response.content equal to "success". Any
                // other pair counts as a failure.
                if (error.isEmpty() && (content.equals("success"))) {

                    // The token is read only on success. An empty token keeps the stored one.
                    String newToken = json.e().a("response").e().a("token").g();

                    // If the alias name is not empty, update the new display name.
                    if (! alias.isEmpty()) Profile_Account_Settings.getContent(settings).setShowName(alias);

                    // If the new token is not empty, update the new token.
                    if (! newToken.isEmpty()) Profile_Account_Settings.getContent(settings).setToken(newToken);

                    // refresh data and update ui.
                    Profile_Account_Settings.getListener(settings).refresh_data(Profile_Account_Settings.getContent(settings));

                    // Password fields are cleared only after a successful save, so a failed
                    // attempt keeps what was typed.
                    Profile_Account_Settings.getOldPasswordInput(settings).getText().clear();
                    Profile_Account_Settings.getNewPasswordInput(settings).getText().clear();
                    Profile_Account_Settings.getVerifyPasswordInput(settings).getText().clear();

                    Profile_Account_Settings.getListener(settings).setDoneLoadProgress();
                    // The done state stays visible for 1000 ms on the main thread before the
                    // content is shown again.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run () {

                            Profile_Account_Settings.getListener(settings).setContentVisibility();
                        }
                    }, 1000);

                } else {

                    Profile_Account_Settings.getListener(settings).setContentVisibility();
                    // A server "Error" text is shown as is. An empty one falls back to the generic
                    // message.
                    final String message = error.isEmpty() ? "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا." : error;
                    Toast.makeText(settings.getContext(), message , Toast.LENGTH_LONG).show();
                }
            } catch (IOException e) {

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
    public void a (b_2<ResponseBody> call, Throwable t) {

        Profile_Account_Settings.getListener(settings).setContentVisibility();
        Toast.makeText(
                settings.getContext(),
                "حصل خطأ أثناء محاولة مراجعة البيانات يرجى المحاولة مجددا.",
                Toast.LENGTH_LONG
        ).show();
    }
}
