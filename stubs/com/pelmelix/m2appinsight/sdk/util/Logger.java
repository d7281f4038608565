/*
 * Stand-in for the logger of the maker's M2AppInsight SDK (not served by any registry): hands its
 * lines to the app's AppMonitorLogger, which writes them to the device log and broadcasts them
 * within the app.
 */
package com.pelmelix.m2appinsight.sdk.util;

import android.content.Context;

import com.pelmelix.utility.AppMonitorLogger;

public class Logger {

    private static Logger instance;

    private final Context context;

    private Logger(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new Logger(context.getApplicationContext());
    }

    /**
     * Null before init.
     */
    public static Logger getInstance() {
        return instance;
    }

    public void info(String tag, String message) {
        AppMonitorLogger.i(context, tag, message);
    }

    public void debug(String tag, String message) {
        AppMonitorLogger.d(context, tag, message);
    }
}
