/*
 * Stand-in for the device capabilities of the maker's M2AppInsight SDK (not served by any
 * registry). The stand-in monitors nothing, so it gathers no capabilities and refresh has nothing
 * to update.
 */
package com.pelmelix.m2appinsight.sdk.util;

import android.content.Context;

public class DeviceCapabilities {

    public static void refresh(Context context) {
    }
}
