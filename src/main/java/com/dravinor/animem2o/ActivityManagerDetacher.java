package com.dravinor.animem2o;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dravinor.animem2o.helpers.ConnectivityReceiver;

/**
 * Keeps the static connectivity listener slot on a live screen: a destroyed activity is detached
 * from it, so a finished screen no longer receives connectivity changes and is not kept alive by
 * that reference, and a listening screen that is resumed takes the slot back.
 */
public class ActivityManagerDetacher implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A screen coming back to the front (e.g. after Back) takes the slot again, as it did when
        // it was created; screens that are no listener leave the slot as it is.
        if (activity instanceof ConnectivityReceiver.ConnectivityReceiverListener) {
            ConnectivityReceiver.connectivityReceiverListener = (ConnectivityReceiver.ConnectivityReceiverListener) activity;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the slot's current holder is cleared; a listener set by a newer screen stays.
        if (ConnectivityReceiver.connectivityReceiverListener == activity) {
            ConnectivityReceiver.connectivityReceiverListener = null;
        }
    }

}
