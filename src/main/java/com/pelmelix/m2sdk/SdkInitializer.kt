/*
 * Suspending wrapper that initializes M2SDK with the Activity's application context rather than
 * the Activity itself.
 */
package com.pelmelix.m2sdk

import android.app.Activity

import com.pelmelix.m2sdk.external.M2SDK

class SdkInitializer(private val activity: Activity) {
    suspend fun initialize() {
        M2SDK.initialize(activity.applicationContext)
    }
}
