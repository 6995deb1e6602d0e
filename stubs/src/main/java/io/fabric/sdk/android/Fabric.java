// Stand-in for the Fabric SDK (io.fabric.sdk.android): the kits need no start-up here (Crashlytics only logs),
// so with() only hands back the one instance; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
