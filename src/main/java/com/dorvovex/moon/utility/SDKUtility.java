package com.dorvovex.moon.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.preference.Preference;

import com.pelmelix.m2sdk.external.M2SDK;
import com.dorvovex.moon.free.MoonApplication;
import com.dorvovex.moon.free.R;

/**
 * Helpers that show the SDK identifiers in the settings screen.
 */
public class SDKUtility {
    /**
     * Shows the app version with placeholder SDK values, then, if SDK consent was given,
     * requests the SDK version, uuid and device id asynchronously and shows them.
     */
    public static void getSettingsUuid(Context context, SharedPreferences prefs, TextView textView, String appVersion) {
        // The placeholder lines are shown at once and stay until both SDK callbacks return data.
        textView.setText(context.getString(R.string.version, appVersion) + "\n" +
                "\n" +
                "-3" + "\n" +
                "0.0.0.0"
        );

        if (MoonApplication.INSTANCE.hasSDKConsent()) {
            // The callbacks are nested because the SDK version has to be known before the device
            // data is shown. Nothing is shown if either callback gives null.
            M2SDK.INSTANCE.getConfiguration(config -> {
                if (config != null) {
                    String sdkVersion = config.getSDKVersion();
                    M2SDK.INSTANCE.getDeviceInfoData(data -> {
                        if (data != null) {

                            String uuid = data.getM2uuid();
                            int devId = data.getDeviceId();

                            String versionInfo = context.getString(R.string.version, appVersion) + "\n" +
                                uuid + "\n" +
                                devId + "\n" +
                                sdkVersion;
                            textView.setText(versionInfo);
                        }
                    });

                }
            });
        }
    }

    /**
     * Get the uuid for the user. A callback sets it as the summary of the given preference.
     */
    public static void getUUID(Preference preferenceUuid) {
        // This lookup runs even without the consent check that getSettingsUuid makes. A null
        // result leaves the summary unchanged.
        M2SDK.INSTANCE.getDeviceInfoData(data -> {

            if (data == null) {
                return;
            }

            String uuid = data.getM2uuid();

            preferenceUuid.setSummary(uuid);
        });
    }
}
