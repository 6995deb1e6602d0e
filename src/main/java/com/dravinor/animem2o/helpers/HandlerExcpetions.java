package com.dravinor.animem2o.helpers;

import android.util.Log;

/**
 * Default uncaught-exception handler: logs the crash, then hands it on to the handler that was the
 * default when this one was created, so the normal crash behaviour is kept.
 */
public class HandlerExcpetions implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "HandlerExcpetions";

    public Thread.UncaughtExceptionHandler defaultHandler;

    public HandlerExcpetions() {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "Uncaught exception in thread " + thread.getName(), throwable);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

}
