/*
 * Stand-in for the life-cycle states of the maker's M2AppInsight SDK (not served by any
 * registry), as kept by AppSettings.
 */
package com.pelmelix.m2appinsight.sdk.vo;

public class AppInsightLifeCycleInfo {

    public static final String STATE_OFF = "OFF";
    public static final String STATE_INITIALIZING = "INITIALIZING";
    public static final String STATE_SETUP = "SETUP";
    public static final String STATE_STARTING = "STARTING";
}
