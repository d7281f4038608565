package com.pelmelix.m2sdk.business.repositories

import android.content.Context
import com.pelmelix.m2sdk.business.models.DeviceInfo

/**
 * Both methods leave device info untouched, so the MSISDN list is never collected or reported as
 * changed.
 */
class MsisdnCollector {
    /**
     * Check if the MSISDN list has changed
     * @param newDeviceInfo The new device info
     * @param savedDeviceInfo The saved device info
     * @return always false
     */
    fun isMsisdnListChanged(
        newDeviceInfo: DeviceInfo,
        savedDeviceInfo: DeviceInfo? = null
    ): Boolean = false

    /**
     * Collect the MSISDN list; does nothing here
     * @param context The context of the application
     * @param deviceInfo The new device info
     */
    fun collectMsisdnList(context: Context, deviceInfo: DeviceInfo) {

    }
}
