/*
 * Stand-in for the M2 SDK's logging listener (the maker's precompiled SDK, not served by any
 * registry): receives the SDK's events (name and parameters) and the errors it catches.
 */
package com.pelmelix.m2sdk.external;

import android.os.Bundle;

import kotlin.Pair;

public interface LoggingListener {

    void onLoggingEvent(Pair<String, Bundle> eventData);

    void onError(Throwable t);
}
