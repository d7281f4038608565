/*
 * Stand-in for the M2 SDK's data holders (the maker's precompiled SDK, not served by any
 * registry), one per data callback. The stand-in collects no signal, location, Wi-Fi or network
 * data, so the holders for those carry nothing; the configuration gives the SDK version and the
 * RF network holder keeps the logging listeners that M2SDK reports its events and errors to.
 */
package com.pelmelix.m2sdk.external;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;

public final class DataAvailability {

    private DataAvailability() {
    }

    public static class ConfigurationAvailability {

        /** The stand-in's own version. */
        static final String SDK_VERSION = "stand-in-1.0";

        ConfigurationAvailability() {
        }

        public String getSDKVersion() {
            return SDK_VERSION;
        }
    }

    public static class RFNetworkDataAvailability {

        private final List<LoggingListener> loggingListeners = new CopyOnWriteArrayList<>();

        RFNetworkDataAvailability() {
        }

        public void addLoggingListener(LoggingListener listener) {
            loggingListeners.add(listener);
        }

        void log(String eventName, Bundle params) {
            for (LoggingListener listener : loggingListeners) {
                listener.onLoggingEvent(new Pair<>(eventName, params));
            }
        }

        void error(Throwable t) {
            for (LoggingListener listener : loggingListeners) {
                listener.onError(t);
            }
        }
    }

    public static class BadSignalAvailability {
    }

    public static class NoSignalAvailability {
    }

    public static class LocationDataAvailability {
    }

    public static class WifiAvailability {
    }

    public static class NetworkDiagnosticsAvailability {
    }

    public static class SDKStateAvailability {
    }
}
