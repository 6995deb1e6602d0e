// Stand-in for the Fabric SDK (io.fabric.sdk.android): starts the given kits; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private static Fabric instance;

    private final Context context;

    private Fabric(Context context) {
        this.context = context;
    }

    /** Starts the kits once; later calls return the running instance. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            for (Kit kit : kits) {
                kit.onStart(instance.context);
            }
        }
        return instance;
    }
}
