/*
 * Robolectric tests of the moon alert screens. Each test first clears MoonPhaseAlertsUtility's
 * static _instance so nothing carries over from an earlier test. One test adds a Full Moon alert
 * with a one-day reminder through AlertSettings and AlertEditor and follows it to its AlarmManager
 * alarm and the posted notification. The other toggles and deletes alerts in the list and checks
 * the stored flags and which alert the single alarm is for; alertAlarms narrows the scheduled
 * alarms to those aimed at AlarmReceiver.
 */
package com.dorvovex.moon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovex.moon.free.Mooninfo;
import com.dorvovex.moon.free.R;
import com.dorvovex.moon.receiver.AlarmReceiver;
import com.dorvovex.moon.utility.AlertsDB;
import com.dorvovex.moon.utility.MoonPhaseAlertsUtility;
import com.dorvovex.moon.utility.NotificationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertSettingsTest {

	/**
	 * One day in milliseconds, 24 x 60 x 60 x 1000; used both as the reminder value and as the
	 * expected alarm offset.
	 */
	private static final long DAY = 86400000L;
	private Context app;

	@Before
	public void resetSingleton() throws Exception {
		// Reflection reaches the private static field; static fields outlive a single test while
		// each test gets a new application, so the old instance is dropped here.
		Field instance = MoonPhaseAlertsUtility.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		app = RuntimeEnvironment.getApplication();
	}

	/** The alert alarms pending in AlarmManager (the app check-in alarm is another one). */
	private List<ShadowAlarmManager.ScheduledAlarm> alertAlarms() {
		List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// Matched by the target class of each PendingIntent's saved intent; alarms for other
			// receivers are left out.
			if (AlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				alarms.add(alarm);
			}
		}
		return alarms;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** What a preference's dialog does with the user's choice. */
	private static boolean choose(Preference preference, Object value) {
		// Calls the preference's own change listener, as its dialog does on confirm; true means
		// the listener accepted the value.
		return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
	}

	@Test
	public void fullMoonAlertWithOneDayReminderIsScheduledAndNotified() throws Exception {
		ActivityController<AlertSettings> settings = Robolectric.buildActivity(AlertSettings.class).setup();
		settings.get().findViewById(R.id.add_alert).performClick();
		// Tapping add starts AlertEditor; Robolectric records the intent instead of starting it,
		// and the intent carries the new alert's id.
		Intent editorIntent = shadowOf(settings.get()).getNextStartedActivity();
		assertEquals(AlertEditor.class.getName(), editorIntent.getComponent().getClassName());
		int id = editorIntent.getIntExtra("com.elvison.batterywidget.AlertId", -1);
		// Paused while the editor runs and resumed after it, as when the editor covers the list
		// and then closes.
		settings.pause();

		// The editor as the user changes it: Full Moon, reminded one day before
		AlertEditor editor = Robolectric.buildActivity(AlertEditor.class, editorIntent).setup().get();
		assertTrue(choose(editor.findPreference("alert_type"), "full_moon"));
		// The reminders preference takes a set of offsets in milliseconds as strings; this one
		// entry means one day before.
		assertTrue(choose(editor.findPreference("alert_reminders"), Collections.singleton(String.valueOf(DAY))));
		editor.finish();
		settings.resume();
		// Runs the tasks the resume posted before the list is read.
		shadowOf(Looper.getMainLooper()).idle();

		ViewGroup list = settings.get().findViewById(R.id.alert_list);
		assertEquals(1, list.getChildCount());
		assertEquals("Full Moon", text(list.getChildAt(0), R.id.alert_summary));

		// The expected time comes from Mooninfo.phasehunt at the current time, so the check holds
		// on whatever day the test runs.
		long fullMoon = Mooninfo.phasehunt(new GregorianCalendar(), 4).getTimeInMillis();
		List<ShadowAlarmManager.ScheduledAlarm> alarms = alertAlarms();
		assertEquals(1, alarms.size());
		// Within a day of the full moon the reminder is past and the alarm is the full moon itself
		assertEquals((double) (fullMoon - DAY > System.currentTimeMillis() ? fullMoon - DAY : fullMoon), (double) alarms.get(0).triggerAtTime, 1000.0);
		// The alarm's intent carries the alert's id under "id", tying it to the alert the editor
		// changed.
		assertEquals(id, shadowOf(alarms.get(0).operation).getSavedIntent().getIntExtra("id", -1));

		// The alarm goes off: its broadcast reaches AlarmReceiver through the manifest
		alarms.get(0).operation.send();
		// The broadcast is queued on the main looper; idling delivers it, so AlarmReceiver has run
		// before the checks below.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// getNotificationChannel returns null for a channel that was never created.
		assertNotNull(nm.getNotificationChannel(NotificationUtil.ALERT_CHANNEL_ID));
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		// Exactly one notification: the alert's, titled with its type.
		assertEquals(1, posted.size());
		assertEquals(NotificationUtil.ALERT_CHANNEL_ID, posted.get(0).getChannelId());
		assertEquals("Full Moon", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void togglingAndDeletingFromTheList() {
		AlertsDB db = new AlertsDB(app);
		// Left at the default type, which the list check below expects to show as New Moon.
		int newMoon = db.addAlert();
		int fullMoon = db.addAlert();
		db.setType(fullMoon, "full_moon");
		ActivityController<AlertSettings> settings = Robolectric.buildActivity(AlertSettings.class).setup();
		ViewGroup list = settings.get().findViewById(R.id.alert_list);
		assertEquals(2, list.getChildCount());
		// Rows in time order: the first is the alert the alarm is planned for
		int planned = shadowOf(alertAlarms().get(0).operation).getSavedIntent().getIntExtra("id", -1);
		// The alert that is not planned now.
		int other = planned == newMoon ? fullMoon : newMoon;
		assertEquals(planned == newMoon ? "New Moon" : "Full Moon", text(list.getChildAt(0), R.id.alert_summary));

		// Switched off: the indicator, the stored flag, and the alarm moves to the other alert
		list.getChildAt(0).findViewById(R.id.indicator).performClick();
		ImageView indicator = list.getChildAt(0).findViewById(R.id.indicator_onoff);
		// getCreatedFromResId tells which drawable resource the image was set from, here the off
		// indicator.
		assertEquals(R.drawable.ic_indicator_off, shadowOf(indicator.getDrawable()).getCreatedFromResId());
		Cursor c = db.getAlert(planned);
		// The enabled column already holds 0 before any pause, so the switch is stored as soon as
		// it is clicked.
		assertEquals(0, c.getInt(AlertsDB.INDEX_ENABLED));
		c.close();
		settings.pause();
		// Read after pause: by then the only alert alarm is for the other alert, and the
		// switched-off one has none.
		List<ShadowAlarmManager.ScheduledAlarm> alarms = alertAlarms();
		assertEquals(1, alarms.size());
		assertEquals(other, shadowOf(alarms.get(0).operation).getSavedIntent().getIntExtra("id", -1));
		settings.resume();

		// Deleted through the second row's context menu
		list.getChildAt(1).findViewById(R.id.alert_summary_box).performLongClick();
		// The long click opens the row's context menu; the delete item is then handed to the
		// activity's handler, which returns true when it dealt with it.
		assertTrue(settings.get().onContextItemSelected(new RoboMenuItem(R.id.delete_alert)));
		// The deleted row is the second one, the other alert: it leaves the list and the database,
		// one of two alerts remaining.
		assertEquals(1, list.getChildCount());
		c = db.getAlert(other);
		// No rows come back for the deleted id.
		assertEquals(0, c.getCount());
		c.close();
		c = db.getAllAlerts();
		assertEquals(1, c.getCount());
		c.close();
		db.close();
	}
}
