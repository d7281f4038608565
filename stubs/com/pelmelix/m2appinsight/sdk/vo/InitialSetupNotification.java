/*
 * Stand-in for the initial-setup progress of the maker's M2AppInsight SDK (not served by any
 * registry): how much of the setup is done, in percent.
 */
package com.pelmelix.m2appinsight.sdk.vo;

public class InitialSetupNotification {

    public int percentage;
}
