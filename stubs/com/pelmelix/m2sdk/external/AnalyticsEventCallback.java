/*
 * Stand-in for the M2 SDK's analytics callback (the maker's precompiled SDK, not served by any
 * registry). With withSdkAnalyticEvent(true) M2SDK passes each event it emits to it.
 */
package com.pelmelix.m2sdk.external;

import android.os.Bundle;

public interface AnalyticsEventCallback {

    void onNewEvent(String eventName, Bundle bundle);
}
