/*
 * Stand-in for the controller of the maker's M2AppInsight SDK (not served by any registry): sets
 * the submit-data flag in AppSettings. Nothing is submitted and nothing monitored, so no listener
 * is ever told anything and none is kept: the stand-in talks to no server.
 */
package com.pelmelix.m2appinsight.sdk.controller;

import com.pelmelix.m2appinsight.sdk.interfaces.listener.Listener;
import com.pelmelix.m2appinsight.sdk.settings.AppSettings;

public class AppMonitorController {

    private static final AppMonitorController INSTANCE = new AppMonitorController();

    private AppMonitorController() {
    }

    public static AppMonitorController getInstance() {
        return INSTANCE;
    }

    public void setSubmitData(boolean value) {
        AppSettings.getInstance().submitData = value;
    }

    public void registerListener(Listener item) {
    }

    public void unregisterListener(Listener item) {
    }
}
