/*
 * Shown when the device is offline. It turns off the app-wide connectivity checks while open, and
 * its button rechecks the connection through ConnectivityReceiver. Once connected, it starts the
 * activity class named in the "activity" extra, or MainActivity if that extra is null or empty,
 * passes all extras along, re-enables the checks and finishes.
 */
package com.dravinor.animem2o.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dravinor.animem2o.MyApplication;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.helpers.ConnectivityReceiver;

public class Connectivity_Error extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connectivity_error);

        // Turned back on in launchTargetActivity, so leaving with back keeps the checks off.
        MyApplication.connectivityChecksEnabled = false;
        Button mSetConnectivity = findViewById(R.id.update_conn);
        mSetConnectivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectivityReceiver.isConnected()) {
                    launchTargetActivity();
                } else {
                    Toast.makeText(getBaseContext(), "عذرا لكن يبدوا أنك لازلت غير متصل بالأنترنت", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    // Opens the activity named in the "activity" extra (or MainActivity), passing the extras along.
    private void launchTargetActivity() {
        Intent targetIntent = null;
        try {
            String activityClass = getIntent().getStringExtra("activity");
            // The extra must be a fully qualified class name. An unknown name goes to the catch
            // and leaves targetIntent null, so nothing is started.
            targetIntent = new Intent(getApplicationContext(), (activityClass != null && !activityClass.isEmpty()) ? Class.forName(activityClass) : MainActivity.class);

            if (getIntent().getExtras() != null) {
                targetIntent.putExtras(getIntent().getExtras());
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (targetIntent != null) {
            startActivity(targetIntent);
        }
        // This runs even when no activity was started.
        MyApplication.connectivityChecksEnabled= true;
        finish();
    }


    /**
     * Static, so the last press time outlives this instance. Its starting value of 0 makes the
     * first press always show the toast.
     */
    public static long back_pressed;

    @Override
    public void onBackPressed() {
        // For example, a press at 10000 ms is stored, and a second press at 11500 ms passes
        // because 12000 > 11500.
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            finish();
        } else {
            Toast.makeText(getBaseContext(), "اضغط رجوع مرة أخرى لإغلاق التطبيق", Toast.LENGTH_SHORT).show();
            back_pressed = System.currentTimeMillis();
        }
    }
}
