/*
 * Callbacks for a consent layer opening, user acceptance with an Activity, and SDK consent
 * collection.
 */
package com.pelmelix

import android.app.Activity

interface MyUsercentricListener {

    fun onLayerOpened()

    fun onUserAcceptance(activity: Activity)

    fun onSDKConsentCollected()
}
