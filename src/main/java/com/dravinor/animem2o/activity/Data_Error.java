/*
 * Shows a data-error screen with a retry button and a double-press back exit. Retry works only
 * while ConnectivityReceiver reports a connection. It calls relaunchActivity, which builds an
 * Intent for the class named in the "activity" extra (or MainActivity), copies the extras, records
 * a non-fatal Crashlytics report, re-enables MyApplication's connectivity checks and finishes.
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
import com.crashlytics.android.Crashlytics;

public class Data_Error extends AppCompatActivity {
    /**
     * Time of the last unconfirmed back press; it is static, so every instance shares it.
     */
    public static long lastBackPressed;
    @Override
    public void onBackPressed() {
        // A second press within 2000 ms exits. A press at 10000 ms stores the time, and a press at
        // 11500 ms passes because 12000 > 11500; a press at 12500 ms would only show the toast
        // again and restart the window.
        if (lastBackPressed + 2000 > System.currentTimeMillis())
        {
            super.onBackPressed();
            finish();
        }
        else
        {
            Toast.makeText(this.getBaseContext(), "اضغط" +
                    " رجوع مرة أخرى لإغلاق التطبيق", Toast.LENGTH_SHORT).show();
            lastBackPressed = System.currentTimeMillis();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data__error);
        Button try_btn = findViewById(R.id.update_conn);
        try_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectivityReceiver.isConnected()) {
                    retry(Data_Error.this);
                } else
                    Toast.makeText(getBaseContext(), "عذرا لكن يبدوا أنك لازلت غير متصل بالأنترنت", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void retry(Data_Error myContext) {
        myContext.relaunchActivity();
    }
    public final void relaunchActivity() {
        Intent intent = null;
        try {
            String className = getIntent().getStringExtra("activity");
            // A null or empty class name falls back to MainActivity. An unknown name throws
            // ClassNotFoundException, which leaves intent null, so nothing is started.
            intent = new Intent(getApplicationContext(), (!(className == null || className.isEmpty()))
                    ? Class.forName(className) : MainActivity.class);
            String log = "";
            if (getIntent().getExtras() != null)
            {
                intent.putExtras(getIntent().getExtras());
                log = getIntent().getExtras().toString();
            }

            // Reports a non-fatal exception tagged with the extras and the target class name.
            Crashlytics.setString("Data", log);
            Crashlytics.setString("Activity", className);
            Crashlytics.logException(new RuntimeException("Data Error Exception"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (intent != null)
            startActivity(intent);
        // Runs even when no activity was started, so the screen closes and connectivity checks
        // resume either way.
        MyApplication.connectivityChecksEnabled = true;
        finish();
    }
}
