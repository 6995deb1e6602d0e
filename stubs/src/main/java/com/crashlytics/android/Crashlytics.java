// Stand-in for Fabric Crashlytics (com.crashlytics.android): crash reporting can't be had here, so the keys and
// exceptions go to the device log (tag "Crashlytics") instead of a server.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.LinkedHashMap;
import java.util.Map;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";
    private static final Map<String, String> KEYS = new LinkedHashMap<>();

    /** Keeps a key that goes along with every exception logged afterwards. */
    public static void setString(String key, String value) {
        synchronized (KEYS) {
            KEYS.put(key, value);
        }
    }

    public static void logException(Throwable throwable) {
        String keys;
        synchronized (KEYS) {
            keys = KEYS.toString();
        }
        Log.e(TAG, "non-fatal, keys " + keys, throwable);
    }
}
