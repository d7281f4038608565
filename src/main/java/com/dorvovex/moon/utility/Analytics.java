/*
 * Holds the event names and Bundle keys used by the app's analytics, plus
 * MyAnalyticEventInterface, a process-wide gate that decides whether each event or crash report is
 * passed on to MyAnalyticEvent. The gate reads three boolean switches from the private
 * "AnalyticConfig" preferences, and each switch counts as on when it has never been written. The
 * push methods check their switch on every call, so a value written by a setter applies from the
 * next push. addSDKLoggingListener hooks the M2 SDK's own events and errors into MyAnalyticEvent
 * through loggingListener, which calls MyAnalyticEvent directly rather than going through this
 * class's pushEvent or pushCrashlytics.
 */
package com.dorvovex.moon.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.pelmelix.Analytics.MyAnalyticEvent;
import com.pelmelix.m2sdk.external.LoggingListener;
import com.pelmelix.m2sdk.external.M2SDK;

import kotlin.Pair;

/**
 * At this outer level there are only string constants; the runtime behaviour is all in the nested
 * MyAnalyticEventInterface.
 */
public class Analytics {

    /**
     * Each of the three widgets has an added, deleted and clicked event. These string values are
     * the names handed to pushEvent, so editing a value changes the recorded name, not just the
     * Java identifier.
     */
    public static final String EVENT_WIDGET_MOON_ADDED = "widget_moon_added";
    public static final String EVENT_WIDGET_MOON_DELETED = "widget_moon_deleted";
    public static final String EVENT_WIDGET_MOON_CLICKED = "widget_moon_clicked";
    public static final String EVENT_WIDGET_RISE_ADDED = "widget_rise_added";
    public static final String EVENT_WIDGET_RISE_DELETED = "widget_rise_deleted";
    public static final String EVENT_WIDGET_RISE_CLICKED = "widget_rise_clicked";
    public static final String EVENT_WIDGET_AZIMUTH_ADDED = "widget_azimuth_added";
    public static final String EVENT_WIDGET_AZIMUTH_DELETED = "widget_azimuth_deleted";
    public static final String EVENT_WIDGET_AZIMUTH_CLICKED = "widget_azimuth_clicked";

    public static final String EVENT_MOON_PHASES = "home_moon_phases";
    public static final String EVENT_HOME = "home_screen";
    public static final String EVENT_HOME_PP = "home_screen_pp_clicked";
    public static final String EVENT_HOME_TOS = "home_screen_tos_clicked";
    public static final String EVENT_HOME_START = "home_screen_start";
    public static final String EVENT_HOME_MOON_MENU = "home_moon_menu";
    public static final String EVENT_HOME_MOON_LOCATOR = "home_moon_locator";
    public static final String EVENT_HOME_CALENDER_VIEW = "home_calender_view";

    public static final String EVENT_SETTINGS_M2_UUID = "settings_m2_uuid";

    public static final String EVENT_MENU_open = "menu_open";

    /**
     * Deep-link event names. Most values end in "_deeplink", but EVENT_MOON_LOCATOR_DEEPLINK's
     * value does not, so a match on that suffix skips it.
     */
    public static final String EVENT_FULL_MOON_DEEPLINK = "event_full_moon_deeplink";
    public static final String EVENT_NEW_MOON_DEEPLINK = "event_new_moon_deeplink";
    public static final String EVENT_ALERTS_DEEPLINK = "event_alerts_deeplink";
    public static final String EVENT_SETTINGS_DEEPLINK = "event_settings_deeplink";
    public static final String EVENT_HOME_DEEPLINK = "event_home_deeplink";
    public static final String EVENT_MOON_ROTATION_DEEPLINK = "event_moon_rotation_deeplink";
    public static final String EVENT_CALENDAR_DEEPLINK = "event_calendar_deeplink";
    public static final String EVENT_MOON_LOCATOR_DEEPLINK = "event_moon_locator";
    public static final String EVENT_MENU_DEEPLINK = "event_menu_deeplink";
    public static final String EVENT_BATTERY_OPTIMIZATION_DEEPLINK = "event_battery_optimization_deeplink";
    public static final String EVENT_MENU_SHARE_APP_DEEPLINK = "event_menu_share_app_deeplink";

    /**
     * AppInsightUtil.PushM2DAU pushes this when the M2 SDK reports either of two signal-info event
     * names.
     */
    public static final String EVENT_APP_MNSI_COLLECTED = "event_app_mnsi_collected";

    public static final String EVENT_APP_CHECK_IN = "app_check_in";

    public static final String EVENT_SDK_CHECK_IN = "sdk_check_in";


    /**
     * Most settings toggles get one event per resulting state (ON/OFF, NORTH/SOUTH/AUTO, SI/IM),
     * so the chosen state is carried in the event name itself rather than in a parameter.
     */
    public static final String EVENT_SETTINGS_PRIVACY_POLICY = "settings_privacy_policy";
    public static final String EVENT_SETTINGS_TERMS_SERVICE = "settings_terms_service";
    public static final String EVENT_SETTINGS_HEMISPHERE_NORTH = "settings_hemisphere_north";
    public static final String EVENT_SETTINGS_HEMISPHERE_SOUTH = "settings_hemisphere_south";
    public static final String EVENT_SETTINGS_HEMISPHERE_AUTO = "settings_hemisphere_auto";
    public static final String EVENT_SETTINGS_RESET_MOON = "settings_reset_moon";
    public static final String EVENT_SETTINGS_LUNAR_ATLAS_ON = "settings_lunar_atlas_on";
    public static final String EVENT_SETTINGS_LUNAR_ATLAS_OFF = "settings_lunar_atlas_off";
    public static final String EVENT_SETTINGS_WHATS_NEW_NOTIF_ON = "settings_whats_new_notif_on";
    public static final String EVENT_SETTINGS_WHATS_NEW_NOTIF_OFF = "settings_whats_new_notif_off";
    public static final String EVENT_SETTINGS_RISE_SET_NOTIF_ON = "settings_rise_set_notif_on";
    public static final String EVENT_SETTINGS_RISE_SET_NOTIF_OFF = "settings_rise_set_notif_off";


    public static final String EVENT_SETTINGS_24_HOUR_CLOCK_ON = "settings_24_hour_clock_on";

    public static final String EVENT_SETTINGS_24_HOUR_CLOCK_OFF = "settings_24_hour_clock_off";

    public static final String EVENT_SETTINGS_MEASUREMENT_SYS_SI = "settings_measurement_sys_si";

    public static final String EVENT_SETTINGS_MEASUREMENT_SYS_IM = "settings_measurement_sys_im";

    public static final String EVENT_SETTINGS_BACKGROUND_ON = "settings_background_on";

    public static final String EVENT_SETTINGS_BACKGROUND_OFF = "settings_background_off";

    public static final String EVENT_SETTINGS_ZODIAC_SIGNS_ON = "settings_zodiac_signs_on";

    public static final String EVENT_SETTINGS_ZODIAC_SIGNS_OFF = "settings_zodiac_signs_off";


    public static final String EVENT_VIEW_DATA_COLLECTION = "home_view_data_collection_message";

    public static final String EVENT_TERMS_ACCEPTED = "home_terms_accepted";

    public static final String EVENT_TOS_CHECK_NO = "event_tos_check_no";

    public static final String EVENT_TOS_CHECK_YES = "event_tos_check_yes";

    public static final String EVENT_TOS_CHECK_TOTAL = "event_tos_check_total";

    public static final String EVENT_MENU_WHATS_NEW = "menu_whats_new";
    public static final String EVENT_MENU_SHARE = "menu_share";
    public static final String EVENT_MENU_PERMISSIONS = "menu_permissions";
    public static final String EVENT_MENU_PHASES_ALERT = "menu_phases_alert";

    public static final String EVENT_MENU_SETTINGS = "menu_settings";
    public static final String EVENT_MENU_SHARE_APP = "menu_share_app";
    public static final String EVENT_MENU_RATE = "menu_rate";
    public static final String EVENT_MENU_ABOUT = "menu_about";

    public static final String EVENT_HOME_NEW_MOON = "home_new_moon";
    public static final String EVENT_HOME_FULL_MOON = "home_full_moon";

    public static final String EVENT_ERROR_BILLING = "error_billing";


    public static final String EVENT_HOME_OPENED = "app_opened";
    public static final String EVENT_HOME_CLOSED = "app_closed";


    /**
     * Keys for values placed in the Bundle passed as extras to pushEvent, as opposed to the EVENT_
     * strings, which are passed as the event name.
     */
    public static final String PARAM_ACCEPTED_STATE = "accepted_state";
    public static final String PARAM_MEASUREMENT_SYS_MODE = "measurement_is_international";
    public static final String PARAM_HEMISPHERE_MODE = "hemisphere_mode";
    public static final String PARAM_ZODIAC_SIGN_ON = "zodiac_sign_on";
    public static final String PARAM_LUNAR_ATLAS_ON = "lunar_atlas_on";
    public static final String PARAM_24_HOUR_ON = "24_hour_on";
    public static final String PARAM_BACKGROUND_ON = "background_on";
    public static final String PARAM_WHATS_NEW_NOTIF_ON = "whats_new_notif_on";
    public static final String PARAM_RISE_SET_NOTIF_ON = "rise_set_notif_on";


    /**
     * Singleton that puts the sharing switches between callers and MyAnalyticEvent. Get it through
     * getInstance, because the constructor is private.
     */
    public static class MyAnalyticEventInterface {

        /**
         * Forwards events and errors raised inside the M2 SDK to MyAnalyticEvent directly, whose
         * pushSDKAnalyticEvent and pushCrashlytics check the same sharing flags in the same file.
         */
        LoggingListener loggingListener = new LoggingListener() {
            @Override
            public void onLoggingEvent(Pair<String, Bundle> eventData) {
                // m2cuAnalyticEvent is read when an event arrives, not when this listener object
                // is built. The field initializer for loggingListener runs before the constructor
                // sets m2cuAnalyticEvent, so that ordering does no harm here.
                m2cuAnalyticEvent.pushSDKAnalyticEvent(eventData.getFirst(), eventData.getSecond());
            }

            @Override
            public void onError(Throwable t) {
                // SDK errors carry no name, so null is passed in the name slot.
                m2cuAnalyticEvent.pushCrashlytics(t, null);
            }
        };

        /**
         * Set on the first getInstance call and kept for the life of the process.
         */
        static MyAnalyticEventInterface _instance;

        /**
         * Set once in the constructor. Every push in this class, gated or not, ends up on this
         * object.
         */
        private final MyAnalyticEvent m2cuAnalyticEvent;
        /**
         * Backs the three switches under the keys "SDKAnalyticSharingKey", "SDKCrashSharingKey"
         * and "SDKExtraDebugLogsKey".
         */
        SharedPreferences settings;

        public static MyAnalyticEventInterface getInstance(Context context)
        {
            // Only the first caller's context is used. Later calls return the existing instance
            // and ignore their context argument.
            if (_instance == null)
                _instance = new MyAnalyticEventInterface(context);

            return _instance;
        }

        private MyAnalyticEventInterface(Context context)
        {
            settings = context.getSharedPreferences("AnalyticConfig", Context.MODE_PRIVATE);
            m2cuAnalyticEvent = MyAnalyticEvent.getInstance(context);
        }

        public void addSDKLoggingListener() {
            // The SDK supplies the RF network object through a callback. If that object is null,
            // no listener is attached and the call simply ends. Each call attempts to attach the
            // same loggingListener object.
            M2SDK.INSTANCE.getRFNetworkData(rfAvailability -> {
                if (rfAvailability == null) {
                    return;
                }
                rfAvailability.addLoggingListener(loggingListener);
            });
        }

        public void enableNetworkLocationGathering(boolean useLocation) {
        }


        public void pushEvent(String name, Bundle extras)
        {
            // The switch is read on every push, so turning sharing off takes effect for the very
            // next event without re-creating this object.
            if(isAnalyticSharingEnabled())
                m2cuAnalyticEvent.pushEvent(name, extras);
        }

        public void pushCrashlytics(Exception e, String name)
        {
            // Gated by the crash switch, which is separate from the analytics switch, so crash
            // reports can be on while events are off, or the other way round.
            if(isCrashLogSharingEnabled())
                m2cuAnalyticEvent.pushCrashlytics(e, name);
        }

        public void setAnalyticSharing(boolean val)
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("SDKAnalyticSharingKey", val);
            // apply writes to disk in the background, but it updates the in-memory preferences at
            // once, so an isAnalyticSharingEnabled call right afterwards already returns the new
            // value.
            editor.apply();
        }

        public boolean isAnalyticSharingEnabled()
        {
            // With no stored value the default is true, so events flow until
            // setAnalyticSharing(false) has been called.
            return settings.getBoolean("SDKAnalyticSharingKey", true);
        }

        public void setCrashLogSharing(boolean val)
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("SDKCrashSharingKey", val);
            editor.apply();
        }

        public boolean isCrashLogSharingEnabled()
        {
            // Also defaults to true, so crash reports pass until they are explicitly switched off.
            return settings.getBoolean("SDKCrashSharingKey", true);
        }


        public void setExtraDebugLogs(boolean val)
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("SDKExtraDebugLogsKey", val);
            editor.apply();
        }

        public boolean isExtraDebugLogsEnabled()
        {
            // Defaults to true like the other two switches. Nothing in this class reads it; it
            // only stores the flag for callers.
            return settings.getBoolean("SDKExtraDebugLogsKey", true);
        }
    }
}
