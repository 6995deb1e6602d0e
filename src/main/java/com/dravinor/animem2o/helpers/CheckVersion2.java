/*
 * Fetches an integer version code as text from "code.txt" under ApiClient's base URL on a
 * background thread. It then routes the user on the main thread: a failed fetch or parse, or a
 * value of 0, opens Connectivity_Error, and a value above 20 opens Version_Error. Any other value
 * leaves the current activity running. The activity is held only weakly, so if it has been
 * collected the result is dropped with no navigation. startOnce shares a static flag on
 * MyApplication so that at most one check starts per process.
 */
package com.dravinor.animem2o.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.dravinor.animem2o.MyApplication;
import com.dravinor.animem2o.activity.Connectivity_Error;
import com.dravinor.animem2o.activity.Version_Error;
import com.dravinor.animem2o.api.ApiClient;

import generated.outline.support.extras.IntentExtras;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

public class CheckVersion2 extends AsyncTask<Void, Void, Integer> {

    /**
     * Held weakly so the pending task does not keep the launching activity alive; onPostExecute
     * checks it for null before doing anything with it.
     */
    public WeakReference<Activity> appCompatActivityWeakReference;

    public CheckVersion2(Activity appCompatActivity) {
        this.appCompatActivityWeakReference = new WeakReference<Activity>(appCompatActivity);
    }

    /** Starts the check unless one has started in this run of the app (Launcher's counts too). */
    public static void startOnce(Activity activity) {
        if (!MyApplication.versionChecked) {
            // The flag is set before execute, so a second call made while this task is still
            // running starts nothing; it stays set even when the check fails.
            MyApplication.versionChecked = true;
            new CheckVersion2(activity).execute();
        }
    }

    @Override
    public Integer doInBackground(Void... voids) {
        try {
            URL url = new URL(ApiClient.getBaseUrl() + "code.txt");

            URLConnection urlConnection = url.openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line breaks and the lines are joined with nothing between them, so a
            // body of "21" followed by a newline parses as 21.
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            in.close();

            // Integer.valueOf does not trim, so text with spaces or non-digits throws
            // NumberFormatException, which is caught below like a network error.
            return Integer.valueOf(sb.toString());

        } catch (IOException | NumberFormatException e) {
            // null stands for any read or parse failure, which keeps it distinct from a real
            // number in onPostExecute.
            return null;
        }
    }

    @Override
    public void onPostExecute(Integer version) {
        super.onPostExecute(version);
        if (appCompatActivityWeakReference.get() == null) return;
        // NEW_TASK with CLEAR_TASK replaces the whole task, so Back cannot return to the activity
        // that is finished just after.
        if(version == null) {
            Intent intent = new Intent(appCompatActivityWeakReference.get().getApplicationContext(), Connectivity_Error.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The current activity, the intent and the key "activity" are passed to
            // IntentExtras.putActivityName before the error screen starts.
            IntentExtras.putActivityName((Activity) appCompatActivityWeakReference.get(), intent, "activity");
            appCompatActivityWeakReference.get().startActivity(intent);
            appCompatActivityWeakReference.get().finish();
        } else if(version == 0) {
            Intent intent = new Intent(appCompatActivityWeakReference.get().getApplicationContext(), Connectivity_Error.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            IntentExtras.putActivityName((Activity) appCompatActivityWeakReference.get(), intent, "activity");
            appCompatActivityWeakReference.get().startActivity(intent);
            appCompatActivityWeakReference.get().finish();
        } else if(20 < version) {
            // The server reports a newer version code than this build
            Intent services = new Intent(appCompatActivityWeakReference.get().getApplicationContext(), Version_Error.class);
            // Reached for values above 20, for example "21"; values from 1 to 20 and negative
            // values match no branch. This branch attaches no activity name, unlike the two error
            // branches.
            services.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            appCompatActivityWeakReference.get().startActivity(services);
            appCompatActivityWeakReference.get().finish();
        }
    }

}
