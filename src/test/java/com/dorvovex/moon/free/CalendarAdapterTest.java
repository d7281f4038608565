/*
 * Checks that the calendar adapter builds six weeks (42 days) starting on the locale's first day
 * of the week that holds the 1st, that changeMonth refills those days, and that days outside the
 * month are drawn grey while days inside are white.
 */
package com.dorvovex.moon.free;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CalendarAdapterTest {

	private static GregorianCalendar day(Locale locale, int year, int month, int day) {
		// The locale fixes the first day of the week: Sunday for US, Monday for UK.
		GregorianCalendar date = new GregorianCalendar(locale);
		date.clear();
		// clear() drops the current time, and every day is set to noon with a 1-based month
		// converted to Calendar's 0-based one, so milliseconds compare exactly.
		date.set(year, month - 1, day, 12, 0);
		return date;
	}

	private static void assertDay(GregorianCalendar expected, GregorianCalendar actual) {
		assertEquals(expected.getTimeInMillis(), actual.getTimeInMillis());
	}

	@Test
	public void sixWeeksFromTheFirstDayOfTheWeekHoldingTheFirst() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		// September 2024 begins on a Sunday: the first cell with Sunday-first weeks
		CalendarAdapter adapter = new CalendarAdapter(activity, day(Locale.US, 2024, 9, 17));
		assertEquals(42, adapter.getCount());
		assertDay(day(Locale.US, 2024, 9, 1), adapter.days[0]);
		// 1 September plus 41 days is 12 October.
		assertDay(day(Locale.US, 2024, 10, 12), adapter.days[41]);

		// Monday-first weeks start the page on the Monday before
		adapter.changeMonth(day(Locale.UK, 2024, 9, 17));
		// 1 September 2024 is a Sunday, so the Monday-first week holding it starts on 26 August.
		assertDay(day(Locale.UK, 2024, 8, 26), adapter.days[0]);

		// A Saturday first (June 2024) needs all six rows; days of other months are greyed
		adapter.changeMonth(day(Locale.US, 2024, 6, 3));
		// 1 June 2024 is a Saturday, so the Sunday-first page starts on 26 May. Cell 35, the first
		// cell of the sixth row, is then 30 June.
		assertDay(day(Locale.US, 2024, 5, 26), adapter.days[0]);
		assertDay(day(Locale.US, 2024, 6, 30), adapter.days[35]);
		FrameLayout parent = new FrameLayout(activity);
		// Cell 5 is 31 May, outside the month and grey; cell 6 is 1 June, inside it and white.
		assertEquals(Color.GRAY, ((TextView) adapter.getView(5, null, parent).findViewById(R.id.calendar_day)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) adapter.getView(6, null, parent).findViewById(R.id.calendar_day)).getCurrentTextColor());
	}
}
