/*
 * Stand-in for the agent of the maker's M2AppInsight SDK (com.pelmelix.m2appinsight.sdk, not
 * served by any registry), which M2AppInsight drives. It monitors no application and keeps no
 * database: it keeps its switches (initial setup done, terms accepted, persistent mode) in the
 * app's SharedPreferences and the monitoring flag for the life of the process. The
 * initial setup has nothing to gather, so it completes at once. It sends nothing to any server.
 */
package com.pelmelix.m2appinsight.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmelix.m2appinsight.sdk.interfaces.listener.InitialSetupListener;
import com.pelmelix.m2appinsight.sdk.vo.InitialSetupNotification;

class AppMonitorAgent {

    private static final String PREFS_FILE = "m2appinsight";
    private static final String KEY_INITIAL_SETUP_COMPLETE = "initialSetupComplete";
    private static final String KEY_TOS_ACCEPTED = "tosAccepted";
    private static final String KEY_PERSISTENT_MODE = "persistentMode";

    private final SharedPreferences prefs;
    private boolean monitoring;

    private AppMonitorAgent(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * The api key is not checked: there is no server to check it with.
     */
    static AppMonitorAgent create(Context context, String apiKey) {
        return new AppMonitorAgent(context);
    }

    void restart() {
        monitoring = false;
    }

    boolean isMonitoring() {
        return monitoring;
    }

    boolean isInitialSetupComplete() {
        return prefs.getBoolean(KEY_INITIAL_SETUP_COMPLETE, false);
    }

    void startInitialSetup(InitialSetupListener listener) {
        InitialSetupNotification state = new InitialSetupNotification();
        listener.onInitialSetupStarted(state);
        prefs.edit().putBoolean(KEY_INITIAL_SETUP_COMPLETE, true).apply();
        state.percentage = 100;
        listener.onInitialSetupCompleted(state);
    }

    void startMonitor() {
        monitoring = true;
    }

    void stopMonitor() {
        monitoring = false;
    }

    boolean isToSAccepted() {
        return prefs.getBoolean(KEY_TOS_ACCEPTED, false);
    }

    void setToSAccepted(boolean value) {
        prefs.edit().putBoolean(KEY_TOS_ACCEPTED, value).apply();
    }

    /**
     * Nothing runs in the background, so there is no foreground service to start or stop.
     */
    void startForeground() {
    }

    void stopForeground() {
    }

    /**
     * There is no database to copy: nothing is written.
     */
    void copyDatabase(String destination) {
    }

    /**
     * Nothing is collected and there is no server: nothing is sent.
     */
    void transmitData(Context context) {
    }

    void setPersistentMode(boolean value) {
        prefs.edit().putBoolean(KEY_PERSISTENT_MODE, value).apply();
    }

    boolean isPersistentMode() {
        return prefs.getBoolean(KEY_PERSISTENT_MODE, false);
    }
}
