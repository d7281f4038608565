/*
 * Tests three parts of the moon phase alerts. getNextMoonPhaseTime is checked for each alert kind
 * against Mooninfo's own phase and zodiac values and the shipped eclipse data.
 * updateMoonPhaseAlertsAlarm is checked for which alerts it deletes and which single alarm it
 * schedules. AlarmReceiver is checked for what it posts. Every test first clears the
 * MoonPhaseAlertsUtility singleton and sets the default time zone to UTC, so calendars built with
 * the default zone match the UTC midnight check.
 */
package com.dorvovex.moon.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.dorvovex.moon.free.DatabaseHelper;
import com.dorvovex.moon.free.Eclipse;
import com.dorvovex.moon.free.Mooninfo;
import com.dorvovex.moon.free.R;
import com.dorvovex.moon.receiver.AlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MoonPhaseAlertsUtilityTest {

	/**
	 * Milliseconds in a day: 24 × 60 × 60 × 1000.
	 */
	private static final long DAY = 86400000L;
	private Context app;

	@Before
	public void resetSingleton() throws Exception {
		// at() and the Leo midnight check both depend on the default zone; UTC makes leo % DAY
		// measure time past midnight.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Clears the singleton so getInstance builds a fresh one with this test's application.
		Field instance = MoonPhaseAlertsUtility.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		app = RuntimeEnvironment.getApplication();
	}

	private static GregorianCalendar at(long time) {
		GregorianCalendar date = new GregorianCalendar();
		date.setTimeInMillis(time);
		return date;
	}

	/**
	 * The tests treat rawPhase as the fraction of a lunation, so new, first quarter, full and last
	 * quarter sit at 0, 0.25, 0.5 and 0.75.
	 */
	private static double phaseAt(long time) {
		return Mooninfo.getPhaseInfo(at(time), 0, 0).rawPhase;
	}

	/**
	 * Takes a 1-based month, so it passes month - 1 to Calendar. clear() zeroes the seconds and
	 * milliseconds.
	 */
	private static GregorianCalendar utc(int year, int month, int day, int hour, int minute) {
		GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		date.clear();
		date.set(year, month - 1, day, hour, minute);
		return date;
	}

	@Test
	public void nextTimeOfEachAlertKind() {
		MoonPhaseAlertsUtility alerts = MoonPhaseAlertsUtility.getInstance(app);
		long now = System.currentTimeMillis();
		long month = Math.round(Mooninfo.SYNMONTH * DAY);

		// The four phases: the next one, within a lunation
		String[] phases = {"new_moon", "first_quarter", "full_moon", "last_quarter"};
		for (int i = 0; i < phases.length; i++) {
			long time = alerts.getNextMoonPhaseTime(phases[i]);
			// Allows up to one lunation plus a day ahead of now.
			assertTrue(phases[i], time > now && time - now <= month + DAY);
			// The distance wraps around the lunation: for a new moon (i = 0), a raw phase of
			// 0.9995 gives off = 0.9995, and min(off, 1 - off) = 0.0005, which passes.
			double off = Math.abs(phaseAt(time) - i / 4.0);
			assertTrue(phases[i] + " " + phaseAt(time), Math.min(off, 1 - off) < 0.001);
		}

		// Eclipses, from the shipped data: both entries give the next eclipse, a full moon
		long eclipse = alerts.getNextMoonPhaseTime("lunar_eclipse");
		assertEquals(eclipse, alerts.getNextMoonPhaseTime("lunar_eclipse_2"));
		assertTrue(eclipse > now);
		// The tolerance is wider here than for the plain phases.
		assertEquals(0.5, phaseAt(eclipse), 0.003);
		Eclipse data = new Eclipse(new DatabaseHelper(app).getReadableDatabase());
		// The eclipse lookup returns the expected next entry after a given time.
		assertEquals(utc(2028, 1, 12, 4, 13).getTimeInMillis(), data.getNextEclipse(utc(2026, 8, 28, 4, 13)).getTimeInMillis());
		// A time past the last entry yields null.
		assertNull(data.getNextEclipse(utc(2035, 8, 19, 2, 0)));

		// Second full moon in a month: still to come, with the full moon before it in its month
		long blue = alerts.getNextMoonPhaseTime("second_full_moon");
		assertTrue(blue > now);
		assertEquals(0.5, phaseAt(blue), 0.001);
		// Looks for the full moon before blue by starting phasehunt a lunation and two days
		// earlier; it must lie in the same calendar month as blue.
		GregorianCalendar before = Mooninfo.phasehunt(at(blue - month - 2 * DAY), 4);
		assertTrue(before.getTimeInMillis() < blue);
		assertEquals(at(blue).get(Calendar.MONTH), before.get(Calendar.MONTH));

		// Farmer's month, the one now running: its first full moon while that is still to come,
		// else next year's
		int thisMonth = at(now).get(Calendar.MONTH);
		// The almanac names are indexed by the 0-based Calendar month.
		long farmers = alerts.getNextMoonPhaseTime(app.getResources().getStringArray(R.array.farmers_almanac)[thisMonth]);
		GregorianCalendar first = new GregorianCalendar(at(now).get(Calendar.YEAR), thisMonth, 1);
		// If this month's full moon has already passed, the expected time moves to the same month
		// next year.
		if (Mooninfo.phasehunt(first, 4).getTimeInMillis() < now) {
			first.add(Calendar.YEAR, 1);
		}
		assertTrue(farmers > now);
		// Times must agree within one second.
		assertEquals((double) Mooninfo.phasehunt(first, 4).getTimeInMillis(), (double) farmers, 1000.0);

		// Zodiac: the next midnight with the moon in Leo
		long leo = alerts.getNextMoonPhaseTime("leo");
		assertTrue(leo > now && leo - now < 29 * DAY);
		// Under UTC, a midnight is a whole multiple of DAY, so the remainder must be under a
		// second.
		assertTrue(leo % DAY < 1000);
		assertEquals(4, Mooninfo.getPhaseInfo(at(leo), 0, 0).zodiacBegin);
		// The day before must not be in Leo, unless that day is already at or before now.
		assertTrue(Mooninfo.getPhaseInfo(at(leo - DAY), 0, 0).zodiacBegin != 4 || leo - DAY <= now);
	}

	/**
	 * Keeps only the alarms whose pending intent targets AlarmReceiver, ignoring any others the
	 * app schedules.
	 */
	private List<ShadowAlarmManager.ScheduledAlarm> alertAlarms() {
		List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (AlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				alarms.add(alarm);
			}
		}
		return alarms;
	}

	@Test
	public void plannedAlarmDropsExpiredDatesAndTakesTheEarliestReminder() {
		AlertsDB db = new AlertsDB(app);
		long now = System.currentTimeMillis();
		int expired = db.addAlert();
		db.setType(expired, "");
		// This alert fell due an hour ago, so the update is expected to delete it.
		db.setTime(expired, now - 3600000L);
		int soon = db.addAlert();
		db.setType(soon, "");
		db.setTime(soon, now + 3 * DAY);
		// The week is already past: the day before is the earliest reminder still to come
		db.setReminders(soon, new ArrayList<>(Arrays.asList(0L, DAY, 7 * DAY)));
		int later = db.addAlert();
		db.setType(later, "");
		// For this alert, reminders give now + 12 days and now + 5 days. For soon, they give now +
		// 3 days, now + 2 days and now - 4 days. The past one is skipped, so now + 2 days is the
		// earliest overall.
		db.setTime(later, now + 12 * DAY);
		db.setReminders(later, new ArrayList<>(Arrays.asList(0L, 7 * DAY)));

		MoonPhaseAlertsUtility.getInstance(app).updateMoonPhaseAlertsAlarm();

		Cursor c = db.getAlert(expired);
		assertEquals(0, c.getCount());
		c.close();
		List<ShadowAlarmManager.ScheduledAlarm> alarms = alertAlarms();
		// Only one alarm is scheduled, for the earliest reminder across all alerts.
		assertEquals(1, alarms.size());
		assertEquals(now + 2 * DAY, alarms.get(0).triggerAtTime);
		// The alarm's intent carries the alert's row id as the extra "id".
		assertEquals(soon, shadowOf(alarms.get(0).operation).getSavedIntent().getIntExtra("id", -1));
		db.close();
	}

	@Test
	public void alarmShowsTheAlertThatCameDueButNotASwitchedOffOne() {
		AlertsDB db = new AlertsDB(app);
		int due = db.addAlert();
		db.setType(due, "");
		db.setTime(due, System.currentTimeMillis() - 1000);
		int off = db.addAlert();
		// The switched-off alert has no time set; only being disabled matters here.
		db.setEnabled(off, false);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// The process was gone when the alarm of a specific date came: it is shown, then dropped
		app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("id", due));
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		// The title expected for a reminder at offset zero is "On day".
		assertEquals("On day", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// A switched-off alert whose alarm was still pending shows nothing
		nm.cancelAll();
		app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("id", off));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// After the due alert is shown, its row is gone.
		Cursor c = db.getAlert(due);
		assertEquals(0, c.getCount());
		c.close();
		db.close();
	}
}
