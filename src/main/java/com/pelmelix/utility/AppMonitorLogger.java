/*
 * Writes a message to Logcat at one of five levels and also broadcasts it, with its tag, data,
 * level and application name, as an intent limited to the caller's own package. Each level has a
 * short form that passes empty data, and every path ends in the five-argument log method. The
 * application name is looked up from the first non-null Context and then cached in a static field
 * for all later calls.
 */
package com.pelmelix.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppMonitorLogger {

    public static final int VERBOSE = 0;
    public static final int INFO = 1;
    public static final int DEBUG = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;

    /**
     * Display names indexed by the level constants 0 to 4.
     */
    public static String[] levels = {"Verbose", "Info", "Debug", "Warn", "Error"};

    /**
     * Stays null until a log call arrives with a non-null Context.
     */
    private static String appName = null;

    public static void v(Context c, String tag, String log) {v(c, tag, log, "");}

    public static void v(Context c, String tag, String log, String data) {
        log(c, tag, log, data, VERBOSE);
    }

    public static void i(Context c, String tag, String log) {i(c, tag, log, "");}
    public static void i(Context c, String tag, String log, String data) {
        log(c, tag, log, data, INFO);
    }
    public static void d(Context c, String tag, String log) {d(c, tag, log, "");}
    public static void d(Context c, String tag, String log, String data) {
        log(c, tag, log, data, DEBUG);
    }
    public static void w(Context c, String tag, String log) {w(c, tag, log, "");}
    public static void w(Context c, String tag, String log, String data) {
        log(c, tag, log, data, WARN);
    }
    public static void e(Context c, String tag, String log) {e(c, tag, log, "");}

    /**
     * Builds the data text from the cause's string on the first line, if there is a cause,
     * followed by one line per stack frame.
     */
    public static void e(Context c, String tag, String log, Exception exception) {
        final StackTraceElement[] arr = exception.getStackTrace();
        final StringBuilder sb = new StringBuilder(arr.length);
        final Throwable cause = exception.getCause();
        if (cause != null)
            sb.append(cause.toString() + "\n");
        for(int i = 0; i < arr.length; i++) {
            sb.append(arr[i].toString() + "\n");
        }
        e(c, tag, log, sb.toString());
    }

    public static void e(Context c, String tag, String log, String data) {
        log(c, tag, log, data, ERROR);
    }

    public static void log(Context c, String tag, String log, String data) {
        log(c, tag, log, data, INFO);
    }

    /**
     * A level outside 0 to 4 writes nothing to Logcat but is still broadcast with that value.
     */
    public static void log(Context c, String tag, String log, String data, int level) {
        switch(level) {
            case VERBOSE:
                Log.v(tag, log + " - " + data);
                break;
            case INFO:
                Log.i(tag, log + " - " + data);
                break;
            case DEBUG:
                Log.d(tag, log + " - " + data);
                break;
            case WARN:
                Log.w(tag, log + " - " + data);
                break;
            case ERROR:
                Log.e(tag, log + " - " + data);
                break;
        }

        // Runs only once per process in practice, since appName stays set after the first
        // successful lookup or fallback.
        if (appName == null && c != null) {
            final PackageManager pm = c.getPackageManager();
            final String packageName = c.getPackageName();
            ApplicationInfo ai;
            try {
                ai = pm.getApplicationInfo( packageName, 0);
                appName = pm.getApplicationLabel(ai).toString();
            } catch (final PackageManager.NameNotFoundException e) {
                // If the package cannot be resolved, its package name stands in for the label.
                appName = packageName;
            }
        }

        Intent intent = new Intent("com.pelmelix.m2appinsight.sdk.LogData");
        intent.putExtra("com.pelmelix.m2appinsight.sdk.tag", tag);
        intent.putExtra("com.pelmelix.m2appinsight.sdk.log", log);
        intent.putExtra("com.pelmelix.m2appinsight.sdk.data", data);
        intent.putExtra("com.pelmelix.m2appinsight.sdk.level", level);
        intent.putExtra("com.pelmelix.m2appinsight.sdk.app_name", appName);

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // With a null Context nothing is broadcast; setPackage keeps delivery to receivers inside
        // the same app.
        if (c != null) {
            intent.setPackage(c.getPackageName());
            c.sendBroadcast(intent);
        }
    }
}
