/*
 * Shows an update-required dialog as soon as the screen opens and closes the screen on every
 * choice. The dialog offers to open the app's store page, to open a help web page, or to cancel.
 * Each of these paths ends in finish, either directly or through the cancel listener. After show,
 * the dialog's message, title and buttons are restyled with a cached font and colors. The screen
 * also registers with the application as a connectivity listener and switches to the connectivity
 * error screen when the network drops.
 */
package com.dravinor.animem2o.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.dravinor.animem2o.MyApplication;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.helpers.ConnectivityReceiver;
import com.dravinor.animem2o.helpers.FontCache;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class Version_Error extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Builder for the single update dialog; cleared in onDestroy.
     */
    public MaterialAlertDialogBuilder dialog = null;
    /** The dialog the builder showed; dismissed at destroy so its window does not outlive the screen. */
    public AlertDialog shownDialog;
    /**
     * Static, so it is shared by every instance of this screen for the two-press exit check.
     */
    public static long lastBackPressTime;

    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, which gives
     * false; when it is present, the result is its enabled flag, so a disabled store also counts
     * as missing.
     */
    public static boolean isPlayStoreInstalled(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo("com.android.vending", 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Close only on a second back press within two seconds
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            finish();
        }
        else {
            // The first press only warns and starts the two-second window.
            Toast.makeText(getBaseContext(), "اضغط رجوع مرة أخرى لإغلاق التطبيق", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version__error);

        // Registers this screen so that the application calls onNetworkConnectionChanged when
        // connectivity changes.
        MyApplication.instance.setConnectivityListener(this);

        dialog = new MaterialAlertDialogBuilder(this,R.style.DialogVersion);
        dialog.setTitle(R.string.new_update);
        dialog.setMessage(R.string.description_update);
        dialog.setPositiveButton(R.string.update,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(isPlayStoreInstalled(Version_Error.this)) {
                    // Opens the store details page for this app's package through the market
                    // scheme.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dravinor.animem2o"));
                    startActivity(intent);
                    dialog.cancel();
                    finish();
                } else {
                    // cancel fires the cancel listener below, which finishes the screen, so this
                    // branch also closes it.
                    dialog.cancel();
                }
            }

        });

        dialog.setNegativeButton(R.string.help, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.streaming-site.example/our-app"));
                startActivity(intent);
                dialogInterface.cancel();
                finish();
            }
        });

        dialog.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
               finish();
            }
        });

        // Every button path calls cancel, which triggers this listener, so the screen closes
        // whichever button is pressed.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        // Back presses and outside taps cannot close the dialog; only its buttons can.
        dialog.setCancelable(false);

        // show builds the dialog and returns it; keeping it lets onDestroy dismiss it, and its
        // window holds the views styled below.
        Window window = (shownDialog = dialog.show()).getWindow();
        Typeface tf = FontCache.get("fonts/cairo_1.ttf", this);
        // Styling needs both the font and the window; if either is missing, the dialog keeps its
        // theme look.
        if (tf != null && window != null) {
            TextView message = window.findViewById(android.R.id.message);
            message.setTypeface(tf);
            message.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white,null));
            // The size is in sp, the default unit of setTextSize(float).
            message.setTextSize(12);
            TextView title = window.findViewById(R.id.alertTitle);
            ViewGroup.LayoutParams layoutParams = title.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            title.setLayoutParams(layoutParams);
            // Padding values are in pixels.
            title.setPaddingRelative(12, 6, 12, 6);
            title.setTypeface(tf);
            title.setBackgroundResource(R.drawable.background_tag);

            // button1, button2 and button3 are the positive, negative and neutral buttons, here
            // update, help and cancel.
            Button b = window.findViewById(android.R.id.button1);
            b.setTypeface(tf);
            b.setTextColor(ResourcesCompat.getColor(getResources(), R.color.request_done,null));

            Button c = window.findViewById(android.R.id.button2);
            c.setTypeface(tf);
            c.setTextColor(ResourcesCompat.getColor(getResources(), R.color.orange,null));

            Button d = window.findViewById(android.R.id.button3);
            d.setTypeface(tf);
            d.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorRed,null));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shownDialog != null) shownDialog.dismiss();

        if (dialog != null)
            dialog = null;
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection acts; a restored connection is ignored here.
        if(!isConnected) {
            Intent intent = new Intent(getApplicationContext(), Connectivity_Error.class);
            // Passes this class's full name under the activity key before leaving for the
            // connectivity screen.
            intent.putExtra("activity", Version_Error.class.getName());
            startActivity(intent);
            finish();
        }
    }
}
