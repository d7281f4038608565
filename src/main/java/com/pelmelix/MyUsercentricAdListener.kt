/*
 * Callback contract that receives a GDPR consent flag and a TCF consent string.
 */
package com.pelmelix

interface MyUsercentricAdListener {
    fun onGdprConsentCollected(consentStatus: Boolean)
    fun onTcfConsentCollected(tcfString: String)
}
