/*
 * Stand-in for the controller of the maker's M2AppInsight SDK (not served by any registry): keeps
 * the registered listeners and sets the submit-data flag in AppSettings. Nothing is submitted: the
 * stand-in talks to no server.
 */
package com.pelmelix.m2appinsight.sdk.controller;

import com.pelmelix.m2appinsight.sdk.interfaces.listener.Listener;
import com.pelmelix.m2appinsight.sdk.settings.AppSettings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppMonitorController {

    private static final AppMonitorController INSTANCE = new AppMonitorController();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private AppMonitorController() {
    }

    public static AppMonitorController getInstance() {
        return INSTANCE;
    }

    public void setSubmitData(boolean value) {
        AppSettings.getInstance().submitData = value;
    }

    public void registerListener(Listener item) {
        listeners.add(item);
    }

    public void unregisterListener(Listener item) {
        listeners.remove(item);
    }
}
