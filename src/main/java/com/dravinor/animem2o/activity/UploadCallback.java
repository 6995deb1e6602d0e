/*
 * Handles the reply to a picture upload started in Profile.onActivityResult. The body is parsed as
 * JSON. On success, the returned url goes into the profile content as the picture or cover, chosen
 * by the request code. On any failure, refresh_data puts the stored images back in place of the
 * preview, and a toast explains the error.
 */
package com.dravinor.animem2o.activity;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

import okhttp3.ResponseBody;

public class UploadCallback implements Callback<ResponseBody> {
    public final Profile profile;
    public final int requestType;

    public UploadCallback(Profile profile, int requestCode) {
        this.profile = profile;
        requestType = requestCode;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful() && response.body() != null) {
            try {
                //noinspection deprecation
                JsonObject jsonObject = new JsonParser().parse(response.body().string()).getAsJsonObject();
                String Error = jsonObject.get("Error").getAsString();
                String type = jsonObject.get("response").getAsJsonObject().get("content").getAsString();
                // Success needs both an empty error and a content value of "success"; anything
                // else takes the revert path.
                if (Error.isEmpty() && type.equals("success")) {
                    String url = jsonObject.get("response").getAsJsonObject().get("url").getAsString();
                    if (requestType == Profile.profileRequestCode) {
                        Profile.getProfileContent(profile).setPicture(url);
                    } else if (requestType == Profile.coverRequestCode) {
                        Profile.getProfileContent(profile).setCover(url);
                    }
                    // Shows the success state, then hides the overlay one second later on the main
                    // thread.
                    profile.setDoneLoadProgress();
                    //wait 1 second
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            profile.setContentVisibility();
                        }
                    }, 1000);
                } else {
                    profile.refresh_data(Profile.getProfileContent(profile));
                    // A server error message is shown as is; an empty one is replaced by a generic
                    // message.
                    if (Error.isEmpty()) {
                        Error = "لقد حصل خطأ أثناء محاولة رفع الصورة يرجى  المحاولة من جديد.";
                    }
                    profile.setContentVisibility();
                    Toast.makeText(profile, Error, Toast.LENGTH_LONG).show();
                }
            } catch (IOException | RuntimeException ex) {
                profile.refresh_data(Profile.getProfileContent(profile));
                profile.setContentVisibility();
                Toast.makeText(profile, "لقد حصل خطأ أثناء محاولة رفع الصورة يرجى  المحاولة من جديد.", Toast.LENGTH_LONG).show();
            }
        } else if (!profile.isDestroyed()) {
            profile.refresh_data(Profile.getProfileContent(profile));
            profile.setContentVisibility();
            Toast.makeText(profile, "لقد حصل خطأ أثناء محاولة رفع الصورة يرجى  المحاولة من جديد.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (!profile.isDestroyed()) {
            profile.refresh_data(Profile.getProfileContent(profile));
            profile.setContentVisibility();
            Toast.makeText(profile, "لقد حصل خطأ أثناء محاولة رفع الصورة يرجى  المحاولة من جديد.", Toast.LENGTH_LONG).show();
        }
    }
}
