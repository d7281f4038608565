/*
 * Defines shared analytics tag strings: one tag key and two tag values, transmit and secondary.
 */
package com.pelmelix.m2sdk.utils

class FirebaseAnalytics {
    companion object {
        const val FIREBASE_TAG_KEY = "firebase_tag_key"
        const val FIREBASE_TAG_VALUE_TRANSMIT = "tag_transmit"
        const val FIREBASE_TAG_VALUE_SECONDARY = "tag_secondary"
    }
}
