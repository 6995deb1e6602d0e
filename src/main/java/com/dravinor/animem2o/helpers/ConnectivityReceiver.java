/*
 * Answers whether the device has an active usable network and pushes that answer to a single
 * static listener each time a broadcast with an action arrives. isConnected gets the
 * ConnectivityManager through MyApplication.instance. It reads NetworkCapabilities on API 23 and
 * later and NetworkInfo on older releases. Listener calls only happen while
 * MyApplication.connectivityChecksEnabled is true.
 */
package com.dravinor.animem2o.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.dravinor.animem2o.MyApplication;
import com.crashlytics.android.Crashlytics;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * A single static slot: assigning a listener replaces the previous one, and while it is null
     * broadcasts produce no callback.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    public static boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            // On API 23 and later the result is true for a cellular, Wi-Fi, VPN or Ethernet
            // transport. It is false when there is no active network (null capabilities) or the
            // network has only some other transport.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        return true;
                    } else return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                } else return false;
            } else {
                try {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    // On older releases the result is true only for a non-null active network that
                    // reports itself connected.
                    return networkInfo != null && networkInfo.isConnected();
                } catch (Exception e) {
                    // Any error from the legacy API is logged to Crashlytics, tagged with this
                    // class's name, and counts as not connected.
                    Crashlytics.setString("Activity", ConnectivityReceiver.class.getCanonicalName());
                    Crashlytics.logException(e);
                    return false;
                }
            }
        }

        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts with a null or empty action are dropped before the flag or the listener is
        // read.
        if (action == null || action.isEmpty()) return;

        if (MyApplication.connectivityChecksEnabled) {
            boolean isConnected = isConnected();

            if (connectivityReceiverListener != null) {
                connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
            }
        }
    }

    public interface ConnectivityReceiverListener {

        void onNetworkConnectionChanged(boolean isConnected);
    }

}
