/*
 * Wraps a Location with the wall-clock time it was cached and decides whether that cached fix is
 * fresh enough to reuse.
 */
package com.pelmelix.m2sdk.business.models

import android.location.Location

/** @suppress */
class LocationCache(val location: Location) {
    /**
     * Stamped at construction; it is a var, so reassigning it restarts the freshness window.
     */
    var cachedTime: Long = System.currentTimeMillis()

    companion object {
        const val GPS = "GPS"
        const val NETWORK = "NETWORK"
        const val FUSED = "FUSED"
        const val GOOGLE = "GOOGLE"
        const val LISTENER = "LISTENER"
        const val LISTENER_FUSED = "LISTENER_FUSED"
        fun isCacheValid(cache: LocationCache?): Boolean {
            if (cache == null) {
                return false
            }
            val timeValid = 1 // second

            val currentTime = System.currentTimeMillis()
            val timeDifference = currentTime - cache.cachedTime

            // The check is strict: a fix cached 999 ms ago is valid, but one cached 1000 ms ago is
            // not.
            return timeDifference < timeValid * 1000
        }
    }
}
