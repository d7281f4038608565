/*
 * Robolectric tests of the month calendar screen in its two uses. Opened from the main screen's
 * menu, a tapped day sends the main screen to that date. Opened for a notification, a tapped day
 * is handed back as the activity result. Each test starts the calendar through start, which runs
 * the full setup and then lets two seconds of main-looper time pass so posted work has filled the
 * grid. The default zone is UTC in every test, so days computed here and in the activity share the
 * same boundaries.
 */
package com.dorvovex.moon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovex.moon.free.CalendarAdapter;
import com.dorvovex.moon.free.MoonPhases;
import com.dorvovex.moon.free.Mooninfo;
import com.dorvovex.moon.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

	@Before
	public void utc() {
		// This must run before any calendar is built, because GregorianCalendar instances on both
		// sides take the default zone.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	private static void idle() {
		// idleFor moves the paused looper's clock forward and also runs delayed posts that fall
		// due, not only tasks already queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String monthTitle(Activity activity, GregorianCalendar month) {
		// The expected heading is month and year without a day of month, formatted for the test's
		// locale rather than compared with a fixed string.
		return DateUtils.formatDateTime(activity, month.getTimeInMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
	}

	private static CalendarActivity start(Intent intent) {
		// setup() drives create, start, resume and visible in order; without idle, posted drawing
		// would not have happened yet.
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
		idle();
		return calendar;
	}

	@Test
	public void calendarFromTheMainScreenShowsMonthsAndOpensADay() {
		// The package's launch intent resolves to the main screen, so it starts as the launcher
		// would start it.
		ActivityController<MoonPhases> main = Robolectric.buildActivity(MoonPhases.class, RuntimeEnvironment.getApplication()
				.getPackageManager().getLaunchIntentForPackage("com.dorvovex.moon.free")).setup();
		idle();
		shadowOf(main.get()).clickMenuItem(R.id.menu_calendar);
		// Under Robolectric the menu click only records the started intent, so the calendar is
		// built from that intent with its extras.
		CalendarActivity calendar = start(shadowOf(main.get()).getNextStartedActivity());

		// The current month: 42 days, each with its moon and (by default) the moon's zodiac sign
		GregorianCalendar month = new GregorianCalendar();
		assertEquals(monthTitle(calendar, month), text(calendar.getWindow().getDecorView(), R.id.month_title));
		GridView grid = calendar.findViewById(R.id.gridview);
		CalendarAdapter days = (CalendarAdapter) grid.getAdapter();
		// 42 cells are six rows of seven days, and every one must exist as a laid-out child view.
		assertEquals(42, grid.getChildCount());
		for (int i = 0; i < 42; i++) {
			View cell = grid.getChildAt(i);
			assertEquals(String.valueOf(days.days[i].get(Calendar.DAY_OF_MONTH)), text(cell, R.id.calendar_day));
			assertNotNull(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.calendar_moon)).getDrawable()).getBitmap());
			// Latitude and longitude 0, 0 are passed, so the sign is computed without a location.
			assertEquals(Mooninfo.getZodiacNameString(calendar.getResources(), Mooninfo.getPhaseInfo(days.days[i], 0, 0).zodiacBegin),
					text(cell, R.id.calendar_zodiac));
		}
		// Cell 15 always falls inside the shown month: days[0] is at most six days before the 1st,
		// so index 15 is between day 10 (offset 6) and day 16 (offset 0).
		assertEquals(month.get(Calendar.MONTH), days.days[15].get(Calendar.MONTH));

		calendar.findViewById(R.id.next_month).performClick();
		month.add(Calendar.MONTH, 1);
		assertEquals(monthTitle(calendar, month), text(calendar.getWindow().getDecorView(), R.id.month_title));
		// The adapter fetched before the clicks is read again, so month navigation must refill
		// this adapter rather than set a new one on the grid.
		assertEquals(month.get(Calendar.MONTH), days.days[15].get(Calendar.MONTH));
		calendar.findViewById(R.id.previous_month).performClick();
		calendar.findViewById(R.id.previous_month).performClick();
		// One step forward and two back land on the month before the current one.
		month.add(Calendar.MONTH, -2);
		assertEquals(monthTitle(calendar, month), text(calendar.getWindow().getDecorView(), R.id.month_title));
		assertEquals(month.get(Calendar.MONTH), days.days[15].get(Calendar.MONTH));
		// This lets the grid redraw after the month changes before its children are clicked.
		idle();

		// A tapped day opens the main screen (singleTask: its onNewIntent) at that date
		grid.performItemClick(grid.getChildAt(15), 15, 15);
		Intent open = shadowOf(calendar).getNextStartedActivity();
		assertEquals(MoonPhases.class.getName(), open.getComponent().getClassName());
		assertEquals(MoonPhases.ACTION_DATE, open.getAction());
		// The default of 0 would only match if the extra were missing and the day were the epoch.
		assertEquals(days.days[15].getTimeInMillis(), open.getLongExtra(MoonPhases.EXTRA_TIMESTAMP, 0));
		assertTrue(calendar.isFinishing());
		// newIntent delivers the intent to the running main activity instead of building a second
		// one.
		main.newIntent(open);
		idle();
		assertEquals(DateFormat.getDateInstance(DateFormat.LONG).format(days.days[15].getTime()), text(main.get().getWindow().getDecorView(), R.id.date));
	}

	@Test
	public void forNotificationReturnsOnlyAFutureDay() {
		// commit writes synchronously, so the zodiac setting is off before the activity reads it
		// during setup.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("zodiac", false).commit();
		CalendarActivity calendar = start(new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)
				.putExtra(CalendarActivity.EXTRA_FOR_NOTIFICATION, true));
		GridView grid = calendar.findViewById(R.id.gridview);
		CalendarAdapter days = (CalendarAdapter) grid.getAdapter();
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.calendar_zodiac).getVisibility());

		// The first cell is never after today: refused with the toast
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// ShadowToast records the latest toast's text without showing it.
		assertEquals(calendar.getString(R.string.choose_date_next), ShadowToast.getTextOfLatestToast());
		assertFalse(calendar.isFinishing());

		// days[41] is days[0] plus 41 days, and days[0] is at most six days before the 1st, so
		// this cell is at least 35 days after the 1st of the current month and always after today.
		grid.performItemClick(grid.getChildAt(41), 41, 41);
		assertTrue(calendar.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
		// The chosen day comes back under "date"; -1 would mark a missing extra.
		assertEquals(days.days[41].getTimeInMillis(), shadowOf(calendar).getResultIntent().getLongExtra("date", -1));
	}
}
