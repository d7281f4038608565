/*
 * Stand-in for the maker's precompiled M2 SDK (com.pelmelix.m2sdk.external.M2SDK, a Kotlin
 * object), which no registry serves. It does the SDK's local part only: it keeps the
 * configuration, the data-collection switch (for the life of the process), the listeners and the
 * callbacks, and a device uuid (a random UUID kept in the app's SharedPreferences). It collects
 * no radio or network data and talks to no server. The events it emits (with
 * withSdkAnalyticEvent) are its own state changes: initialized, collection started and stopped.
 */
package com.pelmelix.m2sdk.external;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.pelmelix.m2sdk.business.models.DeviceInfo;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class M2SDK {

    public static final M2SDK INSTANCE = new M2SDK();

    static final String EVENT_INITIALIZED = "M2_SDK_INITIALIZED";
    static final String EVENT_COLLECTION_STARTED = "M2_COLLECTION_STARTED";
    static final String EVENT_COLLECTION_STOPPED = "M2_COLLECTION_STOPPED";

    private static final String PREFS_FILE = "m2sdk";
    private static final String KEY_M2UUID = "m2uuid";

    private final List<M2Listener> listeners = new CopyOnWriteArrayList<>();
    private final DataAvailability.RFNetworkDataAvailability rfNetworkData = new DataAvailability.RFNetworkDataAvailability();
    private Context context;
    private M2SDKConfiguration configuration;
    private AnalyticsEventCallback analyticsCallback;
    private boolean monitoring;

    private M2SDK() {
    }

    public void initialize(Application application, M2SDKConfiguration configuration) {
        context = application.getApplicationContext();
        this.configuration = configuration;
        report(EVENT_INITIALIZED);
    }

    /**
     * Starts again with the configuration last given; before the first initialize there is none,
     * and nothing starts.
     */
    public static void initialize(Context context) {
        if (INSTANCE.configuration != null) {
            INSTANCE.initialize((Application) context.getApplicationContext(), INSTANCE.configuration);
        }
    }

    public boolean isMonitoring() {
        return monitoring;
    }

    /**
     * Does nothing before initialize.
     */
    public void turnOnDataCollection(Context context) {
        if (configuration == null || monitoring) {
            return;
        }
        monitoring = true;
        report(EVENT_COLLECTION_STARTED);
    }

    public void turnOffDataCollection(Context context) {
        if (!monitoring) {
            return;
        }
        monitoring = false;
        report(EVENT_COLLECTION_STOPPED);
    }

    public void setAnalyticsCallback(AnalyticsEventCallback callback) {
        analyticsCallback = callback;
    }

    public void addListener(M2Listener listener) {
        listeners.add(listener);
    }

    public void getConfiguration(ConfigCallback callback) {
        if (configuration == null) {
            callback.onError(Access.Status.NOT_INITIALIZED);
            return;
        }
        callback.onReceived(new DataAvailability.ConfigurationAvailability());
    }

    public void getRFNetworkData(RFNetworkCallback callback) {
        if (configuration == null) {
            callback.onError(Access.Status.NOT_INITIALIZED);
            return;
        }
        callback.onReceived(rfNetworkData);
    }

    /**
     * The uuid is made on the first request and kept from then on.
     */
    public void getDeviceInfoData(DeviceInfoCallback callback) {
        if (configuration == null) {
            callback.onError(Access.Status.NOT_INITIALIZED);
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_M2UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_M2UUID, uuid).apply();
        }
        callback.onReceived(new DeviceInfo(uuid, DeviceInfo.NOT_REGISTERED));
    }

    /**
     * Tells the lifecycle listeners, then (with withSdkAnalyticEvent) the analytics callback and
     * the logging listeners. With withCrashExceptionHandling an exception thrown by one of them
     * goes to the logging listeners instead of the caller.
     */
    private void report(String eventName) {
        try {
            for (M2Listener listener : listeners) {
                if (!(listener instanceof M2LifecycleListener)) {
                    continue;
                }
                M2LifecycleListener lifecycleListener = (M2LifecycleListener) listener;
                if (eventName.equals(EVENT_INITIALIZED)) {
                    lifecycleListener.onSDKInitialized();
                } else if (eventName.equals(EVENT_COLLECTION_STARTED)) {
                    lifecycleListener.onSDKCollectionStarted();
                } else {
                    lifecycleListener.onSDKCollectionStopped();
                }
            }
            if (configuration.isSdkAnalyticEvent()) {
                Bundle params = new Bundle();
                if (analyticsCallback != null) {
                    analyticsCallback.onNewEvent(eventName, params);
                }
                rfNetworkData.log(eventName, params);
            }
        } catch (RuntimeException e) {
            if (!configuration.isCrashExceptionHandling()) {
                throw e;
            }
            rfNetworkData.error(e);
        }
    }
}
