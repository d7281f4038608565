/*
 * Stand-in for the M2 SDK's lifecycle listener (the maker's precompiled SDK, not served by any
 * registry). M2SDK calls it when it is initialized and when data collection starts or stops.
 */
package com.pelmelix.m2sdk.external;

public interface M2LifecycleListener extends M2Listener {

    void onSDKInitialized();

    void onSDKCollectionStarted();

    void onSDKCollectionStopped();
}
