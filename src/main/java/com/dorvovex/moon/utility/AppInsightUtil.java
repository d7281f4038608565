/*
 * Sets up the M2 data-collection SDK and links it to the app's analytics. initialize builds the
 * SDK configuration and starts the SDK, startSDKCollection turns collection on, and stopCollection
 * turns it off. PushM2DAU installs a callback that turns the SDK's signal-info events into
 * EVENT_APP_MNSI_COLLECTED pushes. registerListener attaches a lifecycle listener that calls
 * MoonApplication.sdkCheckIn whenever collection starts. The only state held here is the static
 * listenerRegistered flag.
 */
package com.dorvovex.moon.utility;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelmelix.m2sdk.external.AnalyticsEventCallback;
import com.pelmelix.m2sdk.external.M2LifecycleListener;
import com.pelmelix.m2sdk.external.M2SDK;
import com.pelmelix.m2sdk.external.M2SDKConfiguration;
import com.dorvovex.moon.free.MoonApplication;

public class AppInsightUtil {

    public static void initialize(Application application) {
        M2SDKConfiguration configuration = new M2SDKConfiguration.Builder(application.getApplicationContext())
                .withApiKey("YOUR_M2_API_KEY")
                .withAppName("Phases of the Moon")
                .withCrashExceptionHandling(true)
                .withSdkAnalyticEvent(true)
                .build();
        // The SDK's initialize is reached only when build returned a configuration.
        if (configuration != null) {
            M2SDK.INSTANCE.initialize(application, configuration);
        }
    }

    public static void startSDKCollection(Context context) {
        // If the SDK is already monitoring, both steps are skipped, so a repeat call neither
        // registers a listener nor turns collection on again.
        if (!M2SDK.INSTANCE.isMonitoring()) {
            registerListener(context);
            M2SDK.INSTANCE.turnOnDataCollection(context);
        }
    }

    public static void stopCollection(Context context) {
        M2SDK.INSTANCE.turnOffDataCollection(context);
    }

    public static void PushM2DAU(Analytics.MyAnalyticEventInterface analytic) {
        M2SDK.INSTANCE.setAnalyticsCallback(new AnalyticsEventCallback() {
            @Override
            public void onNewEvent(String eventName, Bundle bundle) {
                // Two SDK event names lead to the same app event. Any other event name reaching
                // this callback is ignored.
                if (eventName.equals("M2_Signal_Info_Recorded")) {
                    Log.v("mas", "mnsi collected");
                    // The event goes through analytic.pushEvent, so it is dropped while analytics
                    // sharing is switched off.
                    analytic.pushEvent(Analytics.EVENT_APP_MNSI_COLLECTED, null);
                }
                if (eventName.equals("M2_MNSI_COLLECTED")) {
                    Log.v("mas", "mnsi collected");
                    analytic.pushEvent(Analytics.EVENT_APP_MNSI_COLLECTED, null);
                }
            }

        });
    }

    /**
     * Static, so it holds for the whole process and starts out false again after a process
     * restart.
     */
    private static boolean listenerRegistered;

    /**
     * The lifecycle listener is added once terms are accepted, and only once, so that each start
     * of collection triggers one sdkCheckIn.
     */
    public static void registerListener(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context);

        // If terms have not been accepted, nothing is registered and the flag stays false, so a
        // later call made after acceptance can still register the listener.
        if (MoonApplication.INSTANCE.hasToS() && !listenerRegistered) {
            listenerRegistered = true;
            M2SDK.INSTANCE.addListener(new M2LifecycleListener() {
                @Override
                public void onSDKInitialized() {

                }

                @Override
                public void onSDKCollectionStarted() {
                    MoonApplication.INSTANCE.sdkCheckIn();
                }

                @Override
                public void onSDKCollectionStopped() {

                }
            });
        }
    }

}
