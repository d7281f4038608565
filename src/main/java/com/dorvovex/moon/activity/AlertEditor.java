/*
 * Loads one alert row from AlertsDB into the preference screen, then writes each later change back
 * to that row through the id held in the field. Every listener first stores the value in AlertsDB
 * and then refreshes the summary. The type list is built in the same order as
 * MoonPhaseAlertsUtility's arrays, with one extra empty value at the end. Picking that empty value
 * opens CalendarActivity, and the alert only changes in onActivityResult once a date comes back.
 */
package com.dorvovex.moon.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;

import com.dorvovex.moon.free.R;
import com.dorvovex.moon.preference.AlertSoundPreference;
import com.dorvovex.moon.utility.AlertsDB;
import com.dorvovex.moon.utility.MoonPhaseAlertsUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Edits one alert of AlertsDB, whose id comes in the int extra "com.elvison.batterywidget.AlertId":
 * what it is for (a moon event from the alert arrays, or a specific date picked on the calendar),
 * its reminders, sound, vibration and light. Every change is written to the database at once.
 */
public class AlertEditor extends PreferenceActivity {

    /**
     * Request code for the calendar. Any other result, such as the ringtone picker's, only passes
     * through to super.
     */
    private static final int REQUEST_DATE = 1;

    private AlertsDB alerts;
    private MoonPhaseAlertsUtility moonPhaseAlertsUtility;
    /**
     * This is -1 when the extra is absent. Every database write below targets this id.
     */
    private int id;

    private ListPreference typePreference;
    private MultiSelectListPreference remindersPreference;
    private AlertSoundPreference soundPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.alert_editor);
        setTitle(getString(R.string.alerts));

        id = getIntent().getIntExtra("com.elvison.batterywidget.AlertId", -1);
        // Opened here and closed in onDestroy, which also runs when the screen finishes early for
        // a missing row.
        alerts = new AlertsDB(getApplicationContext());
        moonPhaseAlertsUtility = MoonPhaseAlertsUtility.getInstance(getApplicationContext());

        typePreference = (ListPreference) findPreference("alert_type");
        remindersPreference = (MultiSelectListPreference) findPreference("alert_reminders");
        soundPreference = (AlertSoundPreference) findPreference("alert_sound");
        CheckBoxPreference vibratePreference = (CheckBoxPreference) findPreference("alert_vibrate");
        CheckBoxPreference ledPreference = (CheckBoxPreference) findPreference("alert_led");

        // The types in the order of the alert arrays; the empty type stands for a specific date
        ArrayList<String> names = new ArrayList<String>();
        // The two lists must stay parallel, because entry i shows names[i] and stores types[i].
        // Adding to only one list shifts every later type onto the wrong name.
        ArrayList<String> types = new ArrayList<String>();
        names.addAll(moonPhaseAlertsUtility.moonPhaseNameArray);
        types.addAll(moonPhaseAlertsUtility.moonPhaseArray);
        names.addAll(moonPhaseAlertsUtility.farmersNameArray);
        types.addAll(moonPhaseAlertsUtility.farmersArray);
        names.addAll(moonPhaseAlertsUtility.astrologyNameArray);
        types.addAll(moonPhaseAlertsUtility.astrologyArray);
        names.add(getString(R.string.alert_specific_date));
        // The empty value is what the type listener checks to open the calendar instead of
        // computing a moon time.
        types.add("");
        typePreference.setEntries(names.toArray(new String[names.size()]));
        typePreference.setEntryValues(types.toArray(new String[types.size()]));

        Cursor c = alerts.getAlert(id);
        // An empty cursor means no row for this id. The cursor is closed and the method returns
        // before any listener is set.
        if (c.getCount() == 0) {
            // The alert is gone
            c.close();
            finish();
            return;
        }
        // Setting values in code does not fire the change listeners below, so loading the row
        // writes nothing back.
        typePreference.setValue(c.getString(AlertsDB.INDEX_TYPE));
        showType(c.getString(AlertsDB.INDEX_TYPE), c.getLong(AlertsDB.INDEX_TIME));
        Set<String> reminders = new HashSet<String>();
        // Each reminder is stored as a long and turned back into a string, so it matches the
        // string entry values of the multi-select list.
        for (long reminder : AlertsDB.convertStringToArray(c.getString(AlertsDB.INDEX_REMINDERS))) {
            reminders.add(String.valueOf(reminder));
        }
        remindersPreference.setValues(reminders);
        showReminders(reminders);
        soundPreference.setValue(c.getString(AlertsDB.INDEX_SOUND));
        // Flags are stored as ints, and only 1 counts as checked.
        vibratePreference.setChecked(c.getInt(AlertsDB.INDEX_VIBRATE) == 1);
        ledPreference.setChecked(c.getInt(AlertsDB.INDEX_LED) == 1);
        c.close();

        typePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String type = (String) newValue;
                if (type.equals("")) {
                    // The date is picked on the calendar; the alert changes when it comes back
                    Intent calendar = new Intent(AlertEditor.this, CalendarActivity.class)
                            .putExtra(CalendarActivity.EXTRA_FOR_NOTIFICATION, true);
                    startActivityForResult(calendar, REQUEST_DATE);
                    // Returning false keeps the old type on screen. Cancelling the calendar
                    // therefore leaves both the alert and the list unchanged.
                    return false;
                }
                // The time is the next occurrence of the chosen event. It is stored together with
                // the type so the two always match.
                long time = moonPhaseAlertsUtility.getNextMoonPhaseTime(type);
                alerts.setType(id, type);
                alerts.setTime(id, time);
                showType(type, time);
                return true;
            }
        });

        remindersPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @SuppressWarnings("unchecked")
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A value that does not parse as a long throws NumberFormatException before
                // anything is saved.
                Set<String> values = (Set<String>) newValue;
                ArrayList<Long> reminders = new ArrayList<Long>();
                for (String value : values) {
                    reminders.add(Long.parseLong(value));
                }
                // The set's iteration order is arbitrary, so the list is sorted before storing.
                // For example, {"60","5"} becomes [5, 60].
                Collections.sort(reminders);
                alerts.setReminders(id, reminders);
                showReminders(values);
                return true;
            }
        });

        soundPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The ringtone picker gives the sound's URI, or "" for silence
                String sound = (String) newValue;
                alerts.setRingtone(id, sound);
                // Setting the value keeps the preference's own display in step with what was just
                // stored.
                soundPreference.setValue(sound);
                return true;
            }
        });

        vibratePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                alerts.setVibrate(id, (Boolean) newValue);
                return true;
            }
        });

        ledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                alerts.setLed(id, (Boolean) newValue);
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The ringtone picker's result reaches AlertSoundPreference through here
        super.onActivityResult(requestCode, resultCode, data);
        // Only a date request with RESULT_OK changes the alert. A cancelled calendar changes
        // nothing.
        if (requestCode == REQUEST_DATE && resultCode == RESULT_OK) {
            long time = data.getLongExtra("date", -1);
            alerts.setType(id, "");
            alerts.setTime(id, time);
            // The type listener returned false for "", so the list value is set here once the date
            // is known.
            typePreference.setValue("");
            showType("", time);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        alerts.close();
    }

    /**
     * The summary has two lines: the event name, then the formatted time of the alert.
     */
    private void showType(String type, long time) {
        String name = moonPhaseAlertsUtility.getTypeString(type);
        // An empty name falls back to the on-day label, as used for the specific-date type.
        if (name.equals(""))
            name = getString(R.string.on_day);
        typePreference.setSummary(name + "\n" + moonPhaseAlertsUtility.getTimeString(time));
    }

    /** Lists the chosen reminders in the order of the reminder entries. */
    private void showReminders(Set<String> values) {
        // Entries and entry values are parallel arrays, and the output follows their order. With
        // values {"60","5"} and entry values ["5","15","60"], the labels of entries 0 and 2 are
        // shown. Values that are not in the entry values are dropped, and an empty set gives an
        // empty summary.
        CharSequence[] entries = remindersPreference.getEntries();
        CharSequence[] entryValues = remindersPreference.getEntryValues();
        ArrayList<CharSequence> chosen = new ArrayList<CharSequence>();
        for (int i = 0; i < entryValues.length; i++) {
            if (values.contains(entryValues[i].toString()))
                chosen.add(entries[i]);
        }
        remindersPreference.setSummary(TextUtils.join(", ", chosen));
    }
}
