/*
 * Robolectric tests of the main moon screen, started from launcher, date, now and empty intents.
 * They drive it with swipes, pinches, menu items and activity results, and read back the date,
 * phase name, moon frame and annotations. Expected phase names come from Mooninfo at 0, 0, or are
 * fixed for known dates. Each test runs in UTC with the purchase status reset, and start sets up
 * the activity and then idles two seconds.
 */
package com.dorvovex.moon.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MoonPhasesTest {

	private static final long FULL_MOON_2024_01_25 = 1706205240000L; // 17:54 UTC

	@Before
	public void reset() {
		// UTC makes the fixed millisecond values fall on the dates written in the expected text.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// The purchase test needs the status to begin unknown, whatever an earlier test left.
		IAPUtil.iapStatus = IAPUtil.IAP_UNKNOWN;
	}

	private MoonPhases start(Intent intent) {
		ActivityController<MoonPhases> controller = Robolectric.buildActivity(MoonPhases.class, intent).setup();
		idle(2);
		return controller.get();
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static Intent dateIntent(long time) {
		// A date intent carries its moment as epoch milliseconds in the timestamp extra.
		return new Intent(MoonPhases.ACTION_DATE).putExtra(MoonPhases.EXTRA_TIMESTAMP, time);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String dateText(GregorianCalendar date) {
		return DateFormat.getDateInstance(DateFormat.LONG).format(date.getTime());
	}

	private static GregorianCalendar utc(int year, int month, int day, int hour) {
		GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// clear() drops the current time, so only the given fields count; the month is 1-based
		// here.
		date.clear();
		date.set(year, month - 1, day, hour, 0);
		return date;
	}

	@Test
	public void launcherShowsTodaysMoonPhaseAndDate() {
		Activity activity = start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dorvovex.moon.free"));
		GregorianCalendar now = new GregorianCalendar();
		// phase is 1-based while phases is indexed from 0, hence the -1.
		assertEquals(activity.getString(MoonPhases.phases[Mooninfo.getPhaseInfo(now, 0, 0).phase - 1]), text(activity, R.id.phase_name));
		assertEquals(dateText(now), text(activity, R.id.date));
		Drawable frame = ((MoonView) activity.findViewById(R.id.moon)).getChildAt(0).getBackground().getCurrent();
		// A positive intrinsic width shows that a moon frame was actually loaded.
		assertTrue(frame.getIntrinsicWidth() > 0);
	}

	@Test
	public void dateAndNowIntentsShowTheirDates() {
		MoonPhases activity = start(dateIntent(FULL_MOON_2024_01_25));
		assertEquals("Full Moon", text(activity, R.id.phase_name));
		assertEquals("January 25, 2024", text(activity, R.id.date));
		MoonView moon = (MoonView) activity.findViewById(R.id.moon);
		// There is no colour filter at this full moon; the eclipse date below adds one.
		assertNull(moon.getChildAt(0).getBackground().getCurrent().getColorFilter());
		activity.onNewIntent(dateIntent(utc(2025, 3, 14, 12).getTimeInMillis())); // total lunar eclipse
		assertNotNull(moon.getChildAt(0).getBackground().getCurrent().getColorFilter());

		// ACTION_NOW brings the screen back to today's date.
		activity.onNewIntent(new Intent(MoonPhases.ACTION_NOW));
		assertEquals(dateText(new GregorianCalendar()), text(activity, R.id.date));
	}

	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// Each touch is a new single-pointer event at y 400, with down time equal to event time.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 400, 0));
	}

	@Test
	public void swipeLeftMovesTheDateForwardByWholeDays() {
		MoonPhases activity = start(dateIntent(utc(2024, 1, 20, 12).getTimeInMillis()));
		View root = activity.findViewById(R.id.root);
		// The drag starts at x 380 and moves left in 10 px steps to x 10, 16 ms apart: 37 moves
		// over 370 px.
		touch(root, MotionEvent.ACTION_DOWN, 380);
		for (float x = 370; x >= 10; x -= 10) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			touch(root, MotionEvent.ACTION_MOVE, x);
		}
		// The date is read mid-drag, before release, so it must already show the target day.
		String during = text(activity, R.id.date);
		// A 500 ms pause and a move with no change make the last motion still before the finger
		// lifts.
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		touch(root, MotionEvent.ACTION_MOVE, 10);
		touch(root, MotionEvent.ACTION_UP, 10);
		idle(3);

		// 370 px at density 1 are 74 frames of 5 dips: 13.7 days at 160 frames a lunation
		GregorianCalendar expected = utc(2024, 1, 20, 12);
		// 74 frames of 160 per lunation are 13.7 days, which rounds to 14 whole days.
		expected.add(Calendar.DAY_OF_MONTH, 14);
		assertEquals(dateText(expected), during);
		assertEquals(dateText(expected), text(activity, R.id.date));
		assertEquals(activity.getString(MoonPhases.phases[Mooninfo.getPhaseInfo(expected, 0, 0).phase - 1]), text(activity, R.id.phase_name));

		touch(root, MotionEvent.ACTION_DOWN, 10);
		ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		touch(root, MotionEvent.ACTION_MOVE, 200);
		// This drag ends in a cancel rather than an up.
		touch(root, MotionEvent.ACTION_CANCEL, 200);
		idle(3);
		// A cancelled drag leaves the date unchanged.
		assertEquals(dateText(expected), text(activity, R.id.date));
	}

	// A drag can end before the view has been given any frame (no animation yet)
	@Test
	public void dragEndingBeforeAnyFrameMovesNoDay() {
		MoonView moon = new MoonView(RuntimeEnvironment.getApplication(), null);
		// moveStop reports 0 days for a view that never received a frame.
		assertEquals(0, moon.moveStop());
	}

	@Test
	public void nextNewAndFullMoonEntriesJumpToPhasehuntDates() {
		MoonPhases activity = start(dateIntent(utc(2024, 1, 20, 12).getTimeInMillis()));
		shadowOf(activity).clickMenuItem(R.id.menu_full_moon);
		// From 20 January 2024, the next full moon falls on 25 January.
		assertEquals("January 25, 2024", text(activity, R.id.date));
		assertEquals("Full Moon", text(activity, R.id.phase_name));

		shadowOf(activity).clickMenuItem(R.id.menu_new_moon);
		// The next new moon is counted from the date now shown, 25 January.
		assertEquals("February 9, 2024", text(activity, R.id.date));
		assertEquals("New Moon", text(activity, R.id.phase_name));

	}

	@Test
	public void pinchZoomsTheMoonAndLoadsTheHdFrameAndAtlasLabels() throws Exception {
		// Moon places are on, so annotation labels can appear once the moon is zoomed.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(Settings.KEY_MOON_PLACES, true).commit();
		MoonPhases activity = start(dateIntent(FULL_MOON_2024_01_25));
		MoonView moon = (MoonView) activity.findViewById(R.id.moon);
		// This is the frame before zooming; a different object later shows that the HD frame
		// replaced it.
		Drawable cached = moon.getChildAt(0).getBackground().getCurrent();
		View root = activity.findViewById(R.id.root);
		long now = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		// The two pointers need distinct ids, 0 and 1.
		ids[1].id = 1;
		touch(root, MotionEvent.ACTION_DOWN, 200);
		// The pointers spread from 100 px to 400 px apart around x 200 in 20 px steps: 16 moves,
		// four times the starting distance.
		for (int spread = 100; spread <= 400; spread += 20) {
			MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
			a.x = 200 - spread / 2f; a.y = 400; b.x = 200 + spread / 2f; b.y = 400;
			root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, ids, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		touch(root, MotionEvent.ACTION_UP, 200);
		// The scale must pass the border above which labels are shown.
		assertTrue(activity.getMoonScale() > MoonPhases.scaleTextVisibleBorder);

		// Real sleeps give background loading time to run, and each idle delivers what it posted.
		// There are up to 50 tries, about five seconds.
		for (int i = 0; i < 50 && moon.getChildAt(0).getBackground().getCurrent() == cached; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		assertNotSame(cached, moon.getChildAt(0).getBackground().getCurrent());

		boolean labelShown = false;
		for (int i = 0; i < 50 && !labelShown; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
			for (int c = 0; c < moon.getChildCount(); c++) {
				// Any visible MoonAnnotation child counts as a shown label.
				labelShown |= moon.getChildAt(c) instanceof MoonAnnotation && moon.getChildAt(c).getVisibility() == View.VISIBLE;
			}
		}
		assertTrue(labelShown);
	}

	@Test
	public void settingsResetResultRestoresTheMoon() {
		MoonPhases activity = start(new Intent());
		// The moon is moved to (30, 40) at scale 2.5 before settings are opened.
		activity.repositionMoon(new Vector2d(30, 40), 2.5f);
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Settings.class.getName(), settings.getComponent().getClassName());

		// A cancelled result keeps the moved and scaled moon.
		shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertEquals(2.5f, activity.getMoonScale(), 0);
		// An OK result with the reset extra brings the scale back to 1 and the offset to 0.
		shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra(Settings.BUNDLE_EXTRA_RESET_MOON, true));
		assertEquals(1f, activity.getMoonScale(), 0);
		assertEquals(0f, activity.moonMove.getX(), 0);
	}

	@Test
	public void purchaseCheckKeepsTheFreeVersionWithTheStore() {
		MoonPhases activity = start(new Intent());
		// The check leaves the status at not purchased, both in memory and in the iap_status
		// preference.
		assertEquals(IAPUtil.IAP_NOT_PURCHASED, IAPUtil.iapStatus);
		assertEquals(IAPUtil.IAP_NOT_PURCHASED, PreferenceManager.getDefaultSharedPreferences(activity).getInt("iap_status", -1));
		assertTrue(Platform.isFree(activity));
		// The free version shows the ad view with the ad_text string, which must not be empty.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad).getVisibility());
		assertEquals(activity.getString(R.string.ad_text), text(activity, R.id.ad));
		assertFalse(text(activity, R.id.ad).isEmpty());
	}
}
