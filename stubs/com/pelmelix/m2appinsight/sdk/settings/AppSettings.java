/*
 * Stand-in for the settings of the maker's M2AppInsight SDK (not served by any registry): the
 * life-cycle state, the api root and the submit-data and permissions-changed flags, kept for the
 * life of the process.
 */
package com.pelmelix.m2appinsight.sdk.settings;

import com.pelmelix.m2appinsight.sdk.vo.AppInsightLifeCycleInfo;

public class AppSettings {

    private static final AppSettings INSTANCE = new AppSettings();

    public static String apiRoot;

    public boolean submitData;
    public boolean permissionsChanged;

    private String state = AppInsightLifeCycleInfo.STATE_OFF;

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCurrentState() {
        return state;
    }
}
