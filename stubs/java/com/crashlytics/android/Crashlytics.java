package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Fabric Crashlytics (no Fabric account here): a logged exception goes to the log.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
