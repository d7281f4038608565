/*
 * Location settings in which only providers_order has no default, so callers must always supply
 * it.
 */
package com.pelmelix.m2sdk

data class LocationConfiguration(
    val request_location_updates: Int? = 3,
    val location_alarm_update: Int? = 5,
    val providers_order: List<Pair<Int, List<String>>>,
    val barometric_enabled: Boolean? = true,
    val accuracy_required: Int? = 50,
    val time_required: Int? = 3
)
