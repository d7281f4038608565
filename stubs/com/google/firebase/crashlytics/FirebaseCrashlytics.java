/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which the Maven
 * registry does not serve. It sends nothing: while collection is enabled, each recorded exception
 * and log line is written to the device log under the tag "FirebaseCrashlytics"; while it is
 * disabled they are dropped. Unlike the real one it needs no default FirebaseApp.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";

    private static FirebaseCrashlytics instance;

    // On by default, as in the real library when the manifest does not turn it off.
    private boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled) {
            Log.e(TAG, "Non-fatal exception recorded", throwable);
        }
    }

    public void log(String message) {
        if (collectionEnabled) {
            Log.i(TAG, message);
        }
    }

    /**
     * Held in memory only; the real library keeps this setting across launches.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
