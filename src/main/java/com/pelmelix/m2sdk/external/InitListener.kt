package com.pelmelix.m2sdk.external

/**
 * Listener for when the SDK is initialized.
 */
interface InitListener: M2Listener {
    /**
     * Called when the SDK initialization is complete.
     * @param isReady: True if the SDK is ready to use, false otherwise.
     */
    fun onSDKInitialized(isReady: Boolean)
}
