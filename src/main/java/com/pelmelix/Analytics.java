/*
 * Wraps Firebase Analytics and Crashlytics in one lazily created shared instance whose reporting
 * is gated by two switches in the "AnalyticConfig" preferences, both on when unset. Construction
 * turns collection off in both Firebase libraries. Analytics collection turns on only through
 * setConsentAndEnableAnalytics, which then sends a standby-bucket event at most once a day, using
 * a timestamp kept in the same preferences. Crash collection turns on only through
 * enableCrashCollection. The Event and Param classes hold the event names and bundle keys that
 * callers pass to pushSDKAnalyticEvent and pushEvent.
 */
package com.pelmelix;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

/**
 * Holds only the nested classes below, so callers reach everything as Analytics.MyAnalyticEvent,
 * Analytics.Event or Analytics.Param.
 */
public final class Analytics {

    /**
     * Instances come only from getInstance, since the constructor is private.
     */
    public static class MyAnalyticEvent {
        private final FirebaseAnalytics firebaseAnalytics;
        private final UsageStatsManager usageStatsManager;
        /**
         * Read on every push, so a switch changed in these preferences takes effect on the next
         * call without rebuilding the instance.
         */
        SharedPreferences settings;
        private final FirebaseCrashlytics firebaseCrashlytics;

        /**
         * Stores the time of the last standby-bucket push as epoch milliseconds.
         */
        private static final String STANDBY_BUCKET_LAST_PUSH_DATE_KEY = "standby_bucket_last_push_date_key";
        /**
         * 24*60*60*1000 = 86,400,000; the L suffix makes the product a long.
         */
        private final static Long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;

        /**
         * Either argument may be null and is then skipped, so a message can be logged without an
         * exception. Only the crash switch is checked here, not the analytics one.
         */
        public void pushCrashlytics(Throwable e, String message) {
            if (isCrashLogSharingEnabled()) {
                if (e != null) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                if (message != null) {
                    FirebaseCrashlytics.getInstance().log(message);
                }
            }
        }

        public void pushSDKAnalyticEvent(String eventName, Bundle params) {
            if (isAnalyticSharingEnabled()) {
                // A null bundle is logged as an empty string.
                Log.v("SDKANALYTIC", "SDK event: "+eventName+" "+((params == null) ? "" : params.toString()));
                // pushEvent checks the analytics switch again, so the event goes out under the
                // same rule as direct pushEvent calls.
                pushEvent(eventName, params);
            }
        }

        private MyAnalyticEvent(Context context) {
            // The preferences are also the source of the two sharing switches and the daily push
            // timestamp.
            settings = context.getSharedPreferences("AnalyticConfig", Context.MODE_PRIVATE);
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // Events logged before setConsentAndEnableAnalytics are subject to this disabled
            // state.
            firebaseAnalytics.setAnalyticsCollectionEnabled(false);

            // Creates the default Firebase app only when none exists yet, so an app initialized
            // elsewhere is kept as is.
            if (FirebaseApp.getApps(context).isEmpty()) {
                FirebaseApp.initializeApp(context);
            }

            firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            // Stays off until enableCrashCollection is called.
            firebaseCrashlytics.setCrashlyticsCollectionEnabled(false);

            // May be null. getAppStandbyBucket checks for that and only logs.
            usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        }

        /**
         * Sends one event naming the app's current standby bucket, at most once a day. It runs
         * from setConsentAndEnableAnalytics, once collection is on. Callers can also run it
         * again, and the daily check still applies.
         */
        public void getAppStandbyBucket() {
            if (usageStatsManager != null) {
                // getAppStandbyBucket exists from API 28 (P). On older devices nothing is sent and
                // the timestamp is never written.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    // The check runs before the bucket is read because it also records the time. A
                    // true result therefore uses up the day's push, even if pushEvent later drops
                    // the event because the analytics switch is off.
                    if (isItADaySinceLastPush()) {
                        int bucket = usageStatsManager.getAppStandbyBucket();
                        switch (bucket) {
                            case UsageStatsManager.STANDBY_BUCKET_ACTIVE: {
                                Log.v("bucket", "ACTIVE");
                                pushEvent(Event.STANDBY_BUCKET_ACTIVE, null);
                                break;
                            }
                            case UsageStatsManager.STANDBY_BUCKET_WORKING_SET: {
                                Log.v("bucket", "WORKING_SET");
                                pushEvent(Event.STANDBY_BUCKET_WORKING_SET, null);
                                break;
                            }
                            case UsageStatsManager.STANDBY_BUCKET_FREQUENT: {
                                Log.v("bucket", "FREQUENT");
                                pushEvent(Event.STANDBY_BUCKET_FREQUENT, null);
                                break;
                            }
                            case UsageStatsManager.STANDBY_BUCKET_RARE: {
                                Log.v("bucket", "RARE");
                                pushEvent(Event.STANDBY_BUCKET_RARE, null);
                                break;
                            }
                            case UsageStatsManager.STANDBY_BUCKET_RESTRICTED: {
                                Log.v("bucket", "RESTRICTED");
                                pushEvent(Event.STANDBY_BUCKET_RESTRICTED, null);
                                break;
                            }
                            // Any bucket value not listed above is reported under the unknown
                            // event name.
                            default: {
                                Log.v("bucket", "UNKNOWN");
                                pushEvent(Event.STANDBY_BUCKET_UNKNOWN, null);
                                break;
                            }
                        }
                    }
                }
            } else {
                Log.v("bucket", "usageStatsManager NULL");
            }
        }

        // Stores the current time as the last push date when a day has passed
        private boolean isItADaySinceLastPush(){
            // A missing key reads as 0, so the first call ever sees a difference far larger than a
            // day and pushes.
            long lastDatePoll = settings.getLong(STANDBY_BUCKET_LAST_PUSH_DATE_KEY, 0);
            long actualDate = System.currentTimeMillis();
            // Example: last push at 1,000,000 ms, now 87,400,000 ms. The difference is 86,400,000,
            // equal to ONE_DAY_MILLIS, so it pushes. If the clock moved back, the difference is
            // negative and nothing is pushed until a day past the stored time.
            if ( (actualDate - lastDatePoll) >= ONE_DAY_MILLIS){
                Log.v("bucket", "more than a day => push");
                // apply writes in the background, so the new time is visible to later reads at
                // once but may reach disk later.
                settings.edit().putLong(STANDBY_BUCKET_LAST_PUSH_DATE_KEY, actualDate).apply();
                return true;
            }
            else
            {
                Log.v("bucket", "less than a day => do not push");
            }
            return false;
        }

        /**
         * Shared path for SDK and bucket events. The preference switch is checked here, and
         * whether Firebase actually sends also depends on the collection flag set in the
         * constructor and in setConsentAndEnableAnalytics.
         */
        public void pushEvent(String eventName, Bundle params) {
            if (isAnalyticSharingEnabled()) {
                firebaseAnalytics.logEvent(eventName, params);
            }
        }

        public boolean isCrashLogSharingEnabled() {
            // Defaults to true when the key is absent.
            return settings.getBoolean("SDKCrashSharingKey", true);
        }

        /**
         * Defaults to true when the key is absent.
         */
        public boolean isAnalyticSharingEnabled() {
            return settings.getBoolean("SDKAnalyticSharingKey", true);
        }

        /**
         * Consent is set before collection is enabled, and the bucket report comes last so that it
         * is sent with collection on.
         */
        public void setConsentAndEnableAnalytics(Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings) {
            firebaseAnalytics.setConsent(consentSettings);
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);

            getAppStandbyBucket();
        }

        public void enableCrashCollection(){
            firebaseCrashlytics.setCrashlyticsCollectionEnabled(true);
        }

        static MyAnalyticEvent _instance;
        /**
         * The context is used only on the first call. Later calls return the existing instance and
         * ignore the argument. The check has no synchronization, so concurrent first calls could
         * each build an instance.
         */
        public static MyAnalyticEvent getInstance(Context c) {
            if (_instance == null) {
                _instance = new MyAnalyticEvent(c);
            }
            return _instance;
        }
    }

    /**
     * Event names passed as eventName to pushEvent or pushSDKAnalyticEvent. The value, not the
     * field name, is what gets logged.
     */
    public static class Event {
        public static String PERMISSION_READ_PHONE_STATE_REQUEST = "permission_read_phone_state_request";
        public static String PERMISSION_PHONE_ACCEPTED = "permission_phone_accepted";
        public static String PERMISSION_PHONE_NOT_ACCEPTED = "permission_phone_not_accepted";
        public static String PERMISSION_SKIP = "permission_skip";
        public static String PERMISSION_ALLOW = "permission_allow";
        public static String PERMISSION_ALLOW_2ND = "permission_allow_2nd";
        public static String PERMISSION_LEARN_MORE = "permission_learn_more";
        public static String PERMISSION_ON_BACK = "permission_on_back";
        public static String PERMISSION_RESULTS = "permission_results";
        public static String PERMISSION_NOTIFICATION_REQUEST = "permission_notification_request";
        public static String PERMISSION_NOTIFICATION_ACCEPTED = "permission_notification_accepted";
        public static String PERMISSION_NOTIFICATION_NOT_ACCEPTED = "permission_notification_not_accepted";
        public static String PERMISSION_STORAGE_REQUEST = "permission_storage_request";
        public static String PERMISSION_LOCATION_REQUEST = "permission_location_request";
        public static String PERMISSION_BACKGROUND_LOCATION_REQUEST = "permission_background_location_request";
        public static String PERMISSION_LOCATION_ACCEPTED = "permission_location_accepted";
        public static String PERMISSION_APRX_LOCATION_ACCEPTED = "permission_aprx_location_accepted";
        public static String PERMISSION_BACKGROUND_ACCEPTED = "permission_background_accepted";
        public static String PERMISSION_LOCATION_NOT_ACCEPTED = "permission_location_not_accepted";
        public static String PERMISSION_APRX_LOCATION_NOT_ACCEPTED = "permission_aprx_location_not_accepted";
        public static String PERMISSION_BACKGROUND_NOT_ACCEPTED = "permission_background_not_accepted";
        public static String PERMISSION_FEEDBACK = "permission_feedback";
        public static String BACKGROUND_LOCATION_DIALOG_SHOW = "background_location_dialog_show";
        public static String BACKGROUND_LOCATION_NOT_NOW = "background_location_not_now";
        public static String BACKGROUND_LOCATION_CONTINUE = "background_location_continue";
        public static String BACKGROUND_LOCATION_DONT_ASK_AGAIN = "background_location_dont_ask_again";
        /**
         * These three names start with "reask_" rather than the field's prefix.
         */
        public static String BACKGROUND_LOCATION_NOTIFICATION_SENT = "reask_notification_sent";
        public static String BACKGROUND_LOCATION_NOTIFICATION_CHECK = "reask_notification_check";
        public static String BACKGROUND_LOCATION_NOTIFICATION_SET_REQUEST = "reask_notification_set_request";
        /**
         * The six standby names are sent only by getAppStandbyBucket, one per bucket case.
         */
        public static String STANDBY_BUCKET_ACTIVE = "standby_bucket_active";
        public static String STANDBY_BUCKET_WORKING_SET = "standby_bucket_working_set";
        public static String STANDBY_BUCKET_FREQUENT = "standby_bucket_frequent";
        public static String STANDBY_BUCKET_RARE = "standby_bucket_rare";
        public static String STANDBY_BUCKET_RESTRICTED = "standby_bucket_restricted";
        public static String STANDBY_BUCKET_UNKNOWN = "standby_bucket_unknown";
    }

    /**
     * Keys for entries in the Bundle passed as params alongside an event.
     */
    public static class Param {
        public static String PERMISSION_STEP = "permission_step";
        public static String PERMISSIONS = "permissions";
        public static String GRANT_RESULTS = "grant_results";
        public static String DONT_SHOW_ACCEPTED_STATE = "dont_show_accepted_state";
    }


}
