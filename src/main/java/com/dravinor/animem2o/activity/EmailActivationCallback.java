/*
 * Handles the reply to the email activation request sent by Email_Activation.submitActivation,
 * driving that activity's progress overlay through its static getters. A JSON body with an empty
 * Error and content "success" shows the success state and, after 1000 ms, opens MainActivity and
 * finishes the activity. Every other outcome hides the overlay, re-enables the submit button that
 * submitActivation disabled, and shows a toast.
 */
package com.dravinor.animem2o.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.dravinor.animem2o.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

import okhttp3.ResponseBody;

    public class EmailActivationCallback implements Callback<ResponseBody> {

        /**
         * The activity whose views this callback updates; it is also the Context for toasts and
         * the follow-up Intent.
         */
        public final Email_Activation activation;

        public EmailActivationCallback(Email_Activation activation) {
            this.activation = activation;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response.isSuccessful() && response.body() != null) {
                try {
                    // The body is read as text and is expected to be a JSON object with an Error
                    // string and a response.content string.
                    JsonElement elem = new JsonParser().parse(response.body().string());
                    String error = elem.getAsJsonObject().get("Error").getAsString();
                    String content = elem.getAsJsonObject().get("response").getAsJsonObject().get("content").getAsString();
                    // On failure the server's Error text is toasted when it is non-empty; an empty
                    // Error with content other than "success" gets the generic message.
                    if (error.isEmpty() && content.equals("success")) {
                        Email_Activation.getProgressBar(activation).setVisibility(View.GONE);
                        Email_Activation.getLayoutProgress(activation).setBackgroundResource(R.drawable.bg_auth_success);
                        Email_Activation.getAuthActivate(activation).setVisibility(View.VISIBLE);
                        Email_Activation.getAuthText(activation).setText(R.string
                        .lost_password_send);
                        // Holds the success state for 1000 ms before leaving for MainActivity.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(activation, MainActivity.class);
                                activation.startActivity(intent);
                                activation.finish();
                            }
                        }, 1000);
                    }else {
                        Email_Activation.getProgressAuth(activation).setVisibility(View.GONE);
                        Email_Activation.getLoginButton(activation).setEnabled(true);
                        String text = error.isEmpty() ? "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا." : error;
                        Toast.makeText(activation, text, Toast.LENGTH_LONG).show();
                    }
                } catch (IOException | RuntimeException e) {
                    // RuntimeException is caught too, so a body that is not the expected JSON
                    // shape resets the screen the same way as a read error.
                    Email_Activation.getProgressAuth(activation).setVisibility(View.GONE);
                    Email_Activation.getLoginButton(activation).setEnabled(true);
                    Toast.makeText(activation,  "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();
                }
            } else {
                //request was unsuccessful
                Email_Activation.getProgressAuth(activation).setVisibility(View.GONE);
                Toast.makeText(activation, "حصل خطأ أثناء محاولة إتمام العملية يرجى المحاولة لاحقا.", Toast.LENGTH_LONG).show();
                Email_Activation.getLoginButton(activation).setEnabled(true);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            //we failed connection to server
            Toast.makeText(activation,  "حصل خطأ أثناء محاولة إتمام العملية يرجى المحاولة لاحقا.", Toast.LENGTH_LONG).show();
            Email_Activation.getProgressAuth(activation).setVisibility(View.GONE);
            Email_Activation.getLoginButton(activation).setEnabled(true);
        }
    }
