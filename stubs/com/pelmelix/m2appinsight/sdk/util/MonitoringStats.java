/*
 * Stand-in for the monitoring statistics of the maker's M2AppInsight SDK (not served by any
 * registry): counts each recorded event in the app's SharedPreferences ("MonitoringStats").
 */
package com.pelmelix.m2appinsight.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MonitoringStats {

    private static MonitoringStats instance;

    private final SharedPreferences prefs;

    private MonitoringStats(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("MonitoringStats", Context.MODE_PRIVATE);
    }

    public static synchronized MonitoringStats getInstance(Context context) {
        if (instance == null) {
            instance = new MonitoringStats(context);
        }
        return instance;
    }

    public void recordEvent(String event) {
        prefs.edit().putInt(event, prefs.getInt(event, 0) + 1).apply();
    }
}
