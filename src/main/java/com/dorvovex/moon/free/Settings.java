/*
 * Shows the app's settings as an XML-defined preference list in a hosted fragment, logs an
 * analytics event for most changes and clicks, and applies some choices right away. The hemisphere
 * choice is copied into the wallpaper's preference file and a widget refresh is broadcast. The
 * 24-hour flag is written into MoonApplication. The rise/set switch either requests moon data or
 * removes its notification. The fragment assigns the static notification preferences, and the
 * activity's onResume reads them to uncheck both switches while notifications are not allowed. The
 * reset entry ends the activity with a result flag for its caller.
 */
package com.dorvovex.moon.free;

import android.app.ActionBar;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.pelmelix.MyUsercentricInterface;
import com.dorvovex.moon.activity.AppCompatPreferenceActivity;
import com.dorvovex.moon.utility.Analytics;
import com.dorvovex.moon.utility.NotificationUtil;
import com.dorvovex.moon.utility.SDKUtility;
import com.dorvovex.moon.widget.controller.WidgetController;

public class Settings extends AppCompatPreferenceActivity {
    /**
     * Static so the activity's onResume can reach preferences that only the fragment looks up.
     * They stay null until the fragment's onCreatePreferences has run, and onResume uses them
     * directly, so that method must come first.
     */
    static CheckBoxPreference moonRiseSetNotification;
    static CheckBoxPreference pushNotification;
    static Preference goToPushChannelSettings;

    /**
     * KEY_HEMISPHERE names the same key in the default preferences and in the wallpaper's
     * preference file written by updateWallpaperHemisphereSettings.
     */
    public static String KEY_HEMISPHERE = "hemisphere";
    public static String KEY_MOON_PLACES = "moon_places";
    public static String KEY_BACKGROUND = "background";
    /**
     * Extra name put on the result intent by the reset preference, always with the value true.
     */
    public static String BUNDLE_EXTRA_RESET_MOON = "extra_reset_moon";
    public static String KEY_ENABLE_MOON_RISE_SET_NOTIFICATION = "moon_rise_set_notification";
    public static String KEY_ZODIAC = "zodiac";
    public static String KEY_MEASUREMENT = "measurement";
    public static String KEY_WHATS_NEW_NEW_ITEMS_AVAILABLE = "WhatsNewNewItemsAvailable";
    public static String KEY_WHATS_NEW_NOTIFICATIONS = "whats_new_notifications";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain the fl_main_settings container that the fragment is placed into
        // below.
        setContentView(R.layout.activity_settings);

        // getActionBar returns null when the theme has no framework action bar, hence the check.
        // The up arrow it enables is handled in onOptionsItemSelected.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Display the fragment as the main content.
        SettingsFragment settingsFragment = new SettingsFragment();
        // replace removes any fragment already in the container, such as one restored after
        // recreation, so only one list is shown. commit only schedules the transaction, so the
        // fragment's preferences exist once it has executed.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_main_settings, settingsFragment).commit();
    }

    /**
     * Copies the hemisphere value from prefs into the wallpaper's preference file, falling back to
     * "auto" when the key is unset. The file is opened with MODE_MULTI_PROCESS, which makes
     * another process reload it when it calls getSharedPreferences.
     */
    private void updateWallpaperHemisphereSettings(SharedPreferences prefs) {
        SharedPreferences.Editor moonPhasePreferencesEditor = getSharedPreferences(WallpaperPreferences.PREFERENCES_FILE, MODE_MULTI_PROCESS).edit();

        String hemisphereSettings = prefs.getString(KEY_HEMISPHERE, "auto");
        moonPhasePreferencesEditor.putString(KEY_HEMISPHERE, hemisphereSettings);

        // commit writes synchronously, so the value is on disk before the hemisphere listener
        // sends its widget refresh broadcast.
        moonPhasePreferencesEditor.commit();
    }

    /**
     * Builds the preference list from R.xml.settings and attaches the listeners. Every change
     * listener here returns true, so the preference always stores the new value after its listener
     * runs.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        ListPreference hemispherePreference;
        ListPreference measurementPreference;

        private Analytics.MyAnalyticEventInterface myAnalyticEventInterface;

        Settings activity;

        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Load the preferences from an XML resource
            setPreferencesFromResource(R.xml.settings, rootKey);

            // The cast requires the fragment to be hosted by Settings; the reset and hemisphere
            // handlers call through this reference.
            activity = (Settings) getActivity();
            myAnalyticEventInterface = Analytics.MyAnalyticEventInterface.getInstance(activity.getApplicationContext());

            measurementPreference = getPreferenceScreen().findPreference(KEY_MEASUREMENT);
            hemispherePreference = getPreferenceScreen().findPreference(KEY_HEMISPHERE);

            // Must follow the lookup above, because the summary is read from hemispherePreference.
            updateHemisphereSummary();

            findPreference("privacy_policy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/privacy/"));
                    startActivity(browserIntent);
                    // A null bundle means the event carries no parameters.
                    myAnalyticEventInterface.pushEvent(Analytics.EVENT_SETTINGS_PRIVACY_POLICY, null);
                    return true;
                }
            });

            findPreference("consent_pref").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // Gets the consent helper for this package, re-initializes it, then shows its
                    // consent layer over the host activity. Unlike the neighbouring links, this
                    // click logs no analytics event.
                    MyUsercentricInterface usercentric = MyUsercentricInterface.Companion.getInstance(getContext(), getContext().getPackageName());

                    usercentric.reInitUserCentric(getContext());
                    usercentric.showConsentLayer(getActivity());

                    return true;

                }
            });

            findPreference("tos").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/terms/"));
                    startActivity(browserIntent);
                    myAnalyticEventInterface.pushEvent(Analytics.EVENT_SETTINGS_TERMS_SERVICE, null);
                    return true;
                }
            });

            CheckBoxPreference vignette = findPreference("background");
            vignette.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // For a CheckBoxPreference, newValue is a Boolean; parsing its text yields
                    // true only for "true".
                    Boolean backgroundBoolean = Boolean.valueOf(newValue.toString());
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(Analytics.PARAM_BACKGROUND_ON, backgroundBoolean);
                    // The bundle repeats the new state, so each ON event carries true and each OFF
                    // event carries false.
                    if (backgroundBoolean) {
                        myAnalyticEventInterface.pushEvent(Analytics.EVENT_SETTINGS_BACKGROUND_ON, bundle);
                    } else {
                        myAnalyticEventInterface.pushEvent(Analytics.EVENT_SETTINGS_BACKGROUND_OFF, bundle);
                    }
                    return true;
                }
            });
            CheckBoxPreference twentyfour = findPreference("24_hour_clock");

            twentyfour.setOnPreferenceChangeListener(new CheckBoxPreference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean clockBoolean = Boolean.valueOf(newValue.toString());
                    // Set inside the listener, before the preference stores the value, so code
                    // reading MoonApplication.use24HourClock sees the new mode without rereading
                    // preferences.
                    MoonApplication.use24HourClock = clockBoolean;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(Analytics.PARAM_24_HOUR_ON, clockBoolean);
                    if (clockBoolean) {
                        myAnalyticEventInterface.pushEvent(Analytics.EVENT_SETTINGS_24_HOUR_CLOCK_ON, bundle);
                    } else {
                        myAnalyticEventInterface.pushEvent(Analytics.EVENT_SETTINGS_24_HOUR_CLOCK_OFF, bundle);
                    }
                    return true;
                }
            });

            CheckBoxPreference zodiac = findPreference("zodiac");
            zodiac.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean zodiacBoolean = Boolean.valueOf(newValue.toString());
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(Analytics.PARAM_ZODIAC_SIGN_ON, zodiacBoolean);
                    if (zodiacBoolean) {
                        myAnalyticEventInterface.pushEvent(Analytics.EVENT_SETTINGS_ZODIAC_SIGNS_ON, bundle);
                    } else {
                        myAnalyticEventInterface.pushEvent(Analytics.EVENT_SETTINGS_ZODIAC_SIGNS_OFF, bundle);
                    }
                    return true;
                }
            });

            CheckBoxPreference moon_places = findPreference(Settings.KEY_MOON_PLACES);
            moon_places.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean moonPlacesBoolean = Boolean.valueOf(newValue.toString());
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(Analytics.PARAM_LUNAR_ATLAS_ON, moonPlacesBoolean);
                    if (moonPlacesBoolean) {
                        myAnalyticEventInterface.pushEvent(Analytics.EVENT_SETTINGS_LUNAR_ATLAS_ON, bundle);
                    } else {
                        myAnalyticEventInterface.pushEvent(Analytics.EVENT_SETTINGS_LUNAR_ATLAS_OFF, bundle);
                    }
                    return true;
                }
            });

            moonRiseSetNotification = findPreference(Settings.KEY_ENABLE_MOON_RISE_SET_NOTIFICATION);
            moonRiseSetNotification.setOnPreferenceChangeListener(new CheckBoxPreference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The permission check runs both when checking and when unchecking. The change
                    // is accepted either way, and onResume unchecks the switch later if
                    // notifications are still blocked.
                    boolean send_notification_accepted = NotificationUtil.checkNotificationAccepted(getContext());
                    if (!send_notification_accepted) {
                        requestPermissions();
                    }
                    Boolean notifBoolean = Boolean.valueOf(newValue.toString());
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(Analytics.PARAM_RISE_SET_NOTIF_ON, notifBoolean);
                    if (notifBoolean) {
                        WidgetController widget_controller = WidgetController.getInstance(getContext());
                        // Only switching on asks WidgetController for a one-time moon info
                        // request. Switching off instead removes any notification already shown
                        // under the rise/set id.
                        widget_controller.oneTimeMoonInfoRequest();
                        myAnalyticEventInterface.pushEvent(Analytics.EVENT_SETTINGS_RISE_SET_NOTIF_ON, bundle);
                    } else {
                        NotificationUtil.removeNotification(activity, NotificationUtil.NOTIFICATION_ID_MOON_RISE_SET);
                        myAnalyticEventInterface.pushEvent(Analytics.EVENT_SETTINGS_RISE_SET_NOTIF_OFF, bundle);
                    }

                    return true;
                }
            });

            // The key comes from a string resource rather than a literal, so it must match the key
            // used in R.xml.settings.
            pushNotification = findPreference(getString(R.string.push_notification_setting_key));
            pushNotification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same permission prompt as the rise/set switch, but with no analytics event
                    // and no other side effect.
                    boolean send_notification_accepted = NotificationUtil.checkNotificationAccepted(getContext());
                    if (!send_notification_accepted) {
                        requestPermissions();
                    }
                    return true;
                }
            });

            goToPushChannelSettings = findPreference(getString(R.string.go_to_channel_setting_key));
            goToPushChannelSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the system notification settings page for the package named by
                    // R.string.package_name, in a new task.
                    Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getString(R.string.package_name));
                    startActivity(intent);
                    return true;
                }
            });


            findPreference("reset").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // setResult must run before finish for the caller to receive RESULT_OK
                    // together with the reset flag.
                    Intent i = new Intent();
                    i.putExtra(BUNDLE_EXTRA_RESET_MOON, true);
                    activity.setResult(RESULT_OK, i);
                    activity.finish();
                    // finish only schedules the teardown, so the fragment's fields are still
                    // usable when this event is pushed.
                    myAnalyticEventInterface.pushEvent(Analytics.EVENT_SETTINGS_RESET_MOON, null);
                    return true;
                }
            });
            Preference m2_uuid = findPreference("m2_uuid");

            // The preference itself is passed to SDKUtility.getUUID. The click handler below
            // copies whatever summary the preference holds at click time.
            SDKUtility.getUUID(m2_uuid);

            m2_uuid.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // "uuid" is only the clip's label; the copied text is the preference summary.
                    ClipData clip = ClipData.newPlainText("uuid", preference.getSummary());

                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(activity.getApplicationContext(), "Copied UUID to clipboard", Toast.LENGTH_LONG).show();
                    myAnalyticEventInterface.pushEvent(Analytics.EVENT_SETTINGS_M2_UUID, null);
                    return true;
                }
            });

            ListPreference hemisphere = getPreferenceScreen().findPreference(KEY_HEMISPHERE);
            hemisphere.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The listener runs before the preference stores newValue: store it first, so
                    // that the summary and the wallpaper copy show the new choice.
                    hemisphere.setValue(newValue.toString());
                    updateHemisphereSummary();
                    // After setValue, the preference's SharedPreferences already hold newValue, so
                    // the wallpaper file receives the new choice.
                    activity.updateWallpaperHemisphereSettings(hemisphere.getSharedPreferences());

                    Bundle bundle = new Bundle();
                    // getEntry reflects the value set above, so the bundle carries the display
                    // label of the new choice.
                    bundle.putString(Analytics.PARAM_HEMISPHERE_MODE, hemispherePreference.getEntry().toString());
                    String[] array = getResources().getStringArray(R.array.settings_hemisphere_values);
                    // Depends on settings_hemisphere_values holding at least three values in this
                    // order. A value matching none of them pushes no event, but the widgets are
                    // still refreshed below.
                    if (newValue.toString().equals(array[0]))   // auto
                    {
                        myAnalyticEventInterface.pushEvent(Analytics.EVENT_SETTINGS_HEMISPHERE_AUTO, bundle);
                    } else if (newValue.toString().equals(array[1])) // north
                    {
                        myAnalyticEventInterface.pushEvent(Analytics.EVENT_SETTINGS_HEMISPHERE_NORTH, bundle);
                    } else if (newValue.toString().equals(array[2])) // south
                    {
                        myAnalyticEventInterface.pushEvent(Analytics.EVENT_SETTINGS_HEMISPHERE_SOUTH, bundle);
                    }

                    // Refresh widgets
                    Intent intentUpdate = new Intent(activity, MoonWidget.class);
                    // Sent on every hemisphere change, after the wallpaper file has been
                    // committed, so widgets redraw for the new setting.
                    intentUpdate.setAction(MoonWidget.ACTION_UPDATE);
                    activity.sendBroadcast(intentUpdate);
                    return true;
                }
            });

            ListPreference keyMeasurement = getPreferenceScreen().findPreference(KEY_MEASUREMENT);
            keyMeasurement.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Bundle bundle = new Bundle();
                    bundle.putString(Analytics.PARAM_MEASUREMENT_SYS_MODE, keyMeasurement.getEntry().toString());
                    // Only the first two values map to events; any other value is accepted and
                    // logs nothing.
                    String[] array = getResources().getStringArray(R.array.settings_measurement_values);
                    if (newValue.toString().equals(array[0]))   // SI
                    {
                        myAnalyticEventInterface.pushEvent(Analytics.EVENT_SETTINGS_MEASUREMENT_SYS_SI, bundle);

                    } else if (newValue.toString().equals(array[1])) // Imperial
                    {
                        myAnalyticEventInterface.pushEvent(Analytics.EVENT_SETTINGS_MEASUREMENT_SYS_IM, bundle);
                    }
                    return true;
                }
            });

        }

        /**
         * The summary is the selected entry's label. For "auto", it is followed by the hemisphere
         * implied by the stored latitude: a latitude of 0 or more, including the 0f default when
         * none is stored, appends array[1] in parentheses, while -33.9 appends array[2].
         */
        private void updateHemisphereSummary() {
            String entry = hemispherePreference.getEntry().toString();

            if (hemispherePreference.getValue().equals("auto")) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                float latitude = prefs.getFloat("latitude", 0f);

                String[] array = getResources().getStringArray(R.array.settings_hemisphere);
                entry += " (" + array[(latitude >= 0 ? 1 : 2)] + ")";
            }
            hemispherePreference.setSummary(entry);
        }

        /**
         * From API 33 (TIRAMISU), asks for the notification permission through a permission
         * activity built by IntentFactory with the notification flag set. Earlier versions open
         * this app's system notification settings page instead.
         */
        void requestPermissions()  {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Bundle bundle = new Bundle();

                bundle.putBoolean(com.pelmelix.fragment.PermissionsFragment.PERMISSION_NOTIFICATION,true);

                Intent intent = IntentFactory.createPermissionRequestActivity(getContext(), bundle);

                startActivity(intent);

                // overridePendingTransition applies to the transition just started, so it must
                // directly follow startActivity.
                requireActivity().overridePendingTransition( com.pelmelix.m2catalystutilities.R.anim.activity_fade_in, com.pelmelix.m2catalystutilities.R.anim.activity_fade_out);

            } else {
                startActivity(new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getContext().getPackageName()));
            }

        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes without setting a result, so the caller gets no reset flag.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the screen, for example after the permission or system settings
        // page opened above. If notifications are still not allowed, setChecked stores false for
        // both switches without calling their change listeners.
        if (!NotificationUtil.checkNotificationAccepted(this)) {
            moonRiseSetNotification.setChecked(false);
            pushNotification.setChecked(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
