/*
 * Gates app start-up behind a chain of checks that runs again on every resume: connectivity, a
 * remote version code, a Firebase instance ID and Google Play services. onResume starts
 * CheckVersion in the background. Its result either opens an error screen or calls
 * fetchInstanceToken, and a successful token fetch calls checkPlayServices. After a two-second
 * pause, that check opens either the first-launch intro or MainActivity, depending on the stored
 * flag. Each failing step starts Connectivity_Error, or Version_Error for a code above 20, and
 * finishes this activity, so each chain opens one next screen.
 */
package com.dravinor.animem2o.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.dravinor.animem2o.MyApplication;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.helpers.ConnectivityReceiver;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import generated.outline.support.extras.IntentExtras;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

public class Launcher extends AppCompatActivity {

    /**
     * Static entry point that lets the Firebase listener reach checkPlayServices on the Launcher
     * it was registered from.
     */
    public static void recheckPlayServices(Launcher launcher) {
        launcher.checkPlayServices();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
    }


    /**
     * Downloads the remote version code off the main thread and hands it to onPostExecute. It
     * holds the Launcher only weakly, so a Launcher that finishes before the download ends can be
     * collected, and the result is then dropped.
     */
    private static class CheckVersion extends AsyncTask<Void, Void, Integer> {

        public WeakReference<Launcher> activityRef;

        public CheckVersion(Launcher context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        public Integer doInBackground(Void... voids) {

            try {
                URLConnection urlConn;
                BufferedReader bufferedReader;
                StringBuilder stringBuilder;
                // The body's lines are joined with no separator, so a file with "1" and "7" on two
                // lines reads as 17. Any space or other stray character makes Integer.valueOf
                // throw.
                URL url = new URL(ApiClient.getBaseUrl() + "code.txt");
                urlConn = url.openConnection();
                bufferedReader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                stringBuilder = new StringBuilder();

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                bufferedReader.close();
                return Integer.valueOf(stringBuilder.toString());
            } catch (IOException | NumberFormatException e) {
                // Network failures and unparsable text both yield null, which onPostExecute treats
                // like a lost connection.
                return null;
            }

        }

        @Override
        public void onPostExecute(Integer code) {
            super.onPostExecute(code);
            // A cleared reference means the Launcher is gone; the code is then ignored and no
            // screen opens.
            if (activityRef.get() != null) {

                // Worked cases: null or 0 open Connectivity_Error, and 21 opens Version_Error. A
                // code of 17, or any code from 1 to 20 or below 0, goes on to fetchInstanceToken.
                if (code == null) {
                    Intent intent = new Intent(((Launcher) activityRef.get()).getApplicationContext(), Connectivity_Error.class);
                    IntentExtras.putActivityName((Launcher) activityRef.get(), intent, "activity");
                    ((Launcher) activityRef.get()).startActivity(intent);
                    ((Launcher) activityRef.get()).finish();
                    return;
                }

                // A remote code above 20 opens the version error screen
                if (code == 0) {
                    Intent intent = new Intent(((Launcher) activityRef.get()).getApplicationContext(), Connectivity_Error.class);
                    IntentExtras.putActivityName((Launcher) activityRef.get(), intent, "activity");
                    ((Launcher) activityRef.get()).startActivity(intent);
                    ((Launcher) activityRef.get()).finish();
                } else if (20 < code) {
                    Intent intent = new Intent(((Launcher) activityRef.get()).getApplicationContext(), Version_Error.class);
                    ((Launcher) activityRef.get()).startActivity(intent);
                    ((Launcher) activityRef.get()).finish();
                } else {
                    ((Launcher) activityRef.get()).fetchInstanceToken();
                }
            }
        }
    }

    /**
     * Requests the Firebase instance ID. A failed task opens Connectivity_Error; a successful one
     * starts the Play services check and then logs the token. The anonymous listener keeps this
     * Launcher referenced until the task completes.
     */
    public void fetchInstanceToken() {

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Intent intent = new Intent(getApplicationContext(), Connectivity_Error.class);
                    IntentExtras.putActivityName(Launcher.this, intent, "activity");
                    startActivity(intent);
                    finish();
                    return;
                }
                recheckPlayServices(Launcher.this);
                Log.d("MyFirebaseIdService2 :", task.getResult().getToken());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reruns the whole chain, including a return from another screen.
        // versionChecked is set as soon as the check starts, not when it passes.
        if (ConnectivityReceiver.isConnected()) {
            MyApplication.versionChecked = true;
            new CheckVersion(this).execute();
        } else {
            Intent intent = new Intent(getApplicationContext(), Connectivity_Error.class);
            intent.putExtra("activity", Launcher.class.getName());
            startActivity(intent);
            finish();
        }
    }

    /**
     * Asks Google Play services to become available, which may prompt the user, and picks the next
     * screen in the continuation once that task ends.
     */
    public final void checkPlayServices() {
        final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        availability.makeGooglePlayServicesAvailable(this).continueWith(new Continuation() {
            @Override
            public Object then(Task task) {
                // Going on requires both task conditions and a result of ConnectionResult.SUCCESS from availability.isGooglePlayServicesAvailable.
                // Every other outcome opens the error screen.
                if (task.isComplete() && task.isSuccessful()) {
                    if (availability.isGooglePlayServicesAvailable(Launcher.this) != ConnectionResult.SUCCESS) {
                        Intent intent = new Intent(Launcher.this, Connectivity_Error.class);
                        IntentExtras.putActivityName(Launcher.this, intent, "activity");
                        Launcher.this.startActivity(intent);
                        Launcher.this.finish();
                    } else {
                        // The posted runnable runs on the main thread after 2000 ms, keeping this
                        // screen up for two seconds before routing. There, starting activities and
                        // reading the lifecycle state are valid.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Dropped when the screen was left during the delay (its next resume
                                // starts again) or another resume's chain already opened the next one.
                                if (isFinishing() || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return;
                                // A missing key reads as false, so a fresh install sees the intro.
                                if (!PreferenceManager.getDefaultSharedPreferences(Launcher.this).getBoolean(FirstLaunchActivity.firstLaunchKey, false)) {
                                    Launcher.this.startActivity(new Intent(Launcher.this, FirstLaunchActivity.class));
                                    Launcher.this.finish();
                                } else {
                                    Intent intent = new Intent(Launcher.this, MainActivity.class);
                                    Launcher.this.startActivity(intent);
                                    Launcher.this.finish();
                                }
                            }
                        }, 2000);
                    }
                } else {
                    Intent intent = new Intent(Launcher.this, Connectivity_Error.class);
                    IntentExtras.putActivityName(Launcher.this, intent, "activity");
                    Launcher.this.startActivity(intent);
                    Launcher.this.finish();
                }
                return null;
            }
        });
    }
}
