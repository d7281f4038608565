/*
 * Robolectric tests of the moon locator screen, run on a fixed phone-size configuration in Paris's
 * zone. Expected time, compass, rise and set labels are computed independently with
 * MoonAzimuthAltitude and Mooninfo for Paris and compared with the screen's text. The tests cover
 * a fake last-known network location with a seek-bar tap and reset, the banner shown without
 * permissions, toolbar actions before the map is ready, and location listeners across stop and
 * start. reset restores the static purchase status and clock setting, which would otherwise carry
 * from one test to the next.
 */
package com.dorvovex.moon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorvovex.moon.free.IAPUtil;
import com.dorvovex.moon.free.MoonApplication;
import com.dorvovex.moon.free.MoonAzimuthAltitude;
import com.dorvovex.moon.free.MoonPhases;
import com.dorvovex.moon.free.Mooninfo;
import com.dorvovex.moon.free.R;
import com.google.android.gms.maps.model.LatLng;
import com.pelmelix.activity.PermissionRequestActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class HeatmapActivityTest {

	/**
	 * Paris, matching the zone set in reset.
	 */
	private static final double LAT = 48.85, LON = 2.35;

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		// Static fields outlive a test in the same JVM; resetting them keeps each test independent
		// of run order.
		IAPUtil.iapStatus = IAPUtil.IAP_UNKNOWN;
		// With the 24-hour setting off, the expected labels use the "h:mm a" style built by clock
		// and the time_tv pattern.
		MoonApplication.use24HourClock = false;
	}

	private static void idle(int seconds) {
		// Unlike a plain idle, idleFor also runs delayed tasks that fall due within the given
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String compass(Activity activity, String azimuth, String altitude) {
		// The compass text is two lines: direction first, then altitude, each filled into its
		// string resource.
		return String.format(activity.getString(R.string.moon_direction), azimuth) + "\n"
				+ String.format(activity.getString(R.string.altitude), altitude);
	}

	/** {hour, minute} on a 12-hour clock, or "-:-" for none. */
	private static String clock(double[] time) {
		// The fixed date only carries the hour and minute, and the int casts drop any fractions.
		// The US locale keeps the AM/PM markers stable.
		return time[0] == -1 ? "-:-" : new SimpleDateFormat("h:mm a", Locale.US)
				.format(new GregorianCalendar(2000, 0, 1, (int) time[0], (int) time[1]).getTime());
	}

	private static void assertShowsTheMoonOverParisAt(HeatmapActivity activity, GregorianCalendar time) {
		// Clones are passed so that time stays as it is, whatever the calculations do with their
		// argument.
		double[] azimuthAltitude = new MoonAzimuthAltitude().getMoonAzimuthAltitude((GregorianCalendar) time.clone(), new LatLng(LAT, LON));
		Mooninfo info = Mooninfo.getPhaseInfo((GregorianCalendar) time.clone(), LAT, LON);
		// No locale is given, so the default locale supplies the day and month names.
		assertEquals(new SimpleDateFormat("EEE, MMMM dd, yyyy h:mm a").format(time.getTime()), text(activity, R.id.time_tv));
		// The int casts truncate the angles to whole degrees, e.g. 123.9 becomes "123°".
		assertEquals(compass(activity, (int) azimuthAltitude[0] + "°", (int) azimuthAltitude[1] + "°"), text(activity, R.id.moon_compass_tv));
		assertEquals(clock(info.rise), text(activity, R.id.moon_rise_tv));
		assertEquals(clock(info.set), text(activity, R.id.moon_set_tv));
	}

	private HeatmapActivity start(Intent intent) {
		HeatmapActivity activity = Robolectric.buildActivity(HeatmapActivity.class, intent).setup().get();
		// the map and the content come 400 ms after the screen
		idle(1);
		return activity;
	}

	@Test
	public void locatorFromTheMenuShowsTheMoonForTheDeviceLocationAndTheChosenTime() {
		// All three permissions are granted, so the screen has no reason to show its no-location
		// banner, which asks for location and phone state.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE);
		Location paris = new Location(LocationManager.NETWORK_PROVIDER);
		paris.setLatitude(LAT);
		paris.setLongitude(LON);
		paris.setTime(System.currentTimeMillis());
		// Only the network provider has a fix, and it is at the test's Paris coordinates.
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, paris);

		MoonPhases main = Robolectric.buildActivity(MoonPhases.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		// Two seconds let the main screen finish its delayed start before its menu is used.
		idle(2);
		shadowOf(main).clickMenuItem(R.id.menu_moon_locator);
		HeatmapActivity activity = start(shadowOf(main).getNextStartedActivity());
		// The activity's date field is live and the seek bar changes it later, so a copy keeps the
		// opening time.
		GregorianCalendar opened = (GregorianCalendar) activity.date.clone();
		assertEquals(View.GONE, activity.findViewById(R.id.no_location_holder).getVisibility());
		assertShowsTheMoonOverParisAt(activity, opened);

		// The seek bar spans 12 hours either side of the opening time: a tap at three quarters
		// of its track is 6 hours later (a minute of the 1440-minute bar is a few pixels wide).
		View seekBar = activity.findViewById(R.id.moon_compass_seekbar);
		// The track is the view width less its padding. For a 400 px view with 20 px padding on
		// each side, x = 20 + 0.75 × 360 = 290 px. Three quarters of a 1440-minute bar centred on
		// the opening time is 360 minutes later.
		float x = seekBar.getPaddingLeft() + 0.75f * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point make a tap that moves the thumb there.
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, seekBar.getHeight() / 2f, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, seekBar.getHeight() / 2f, 0));
		// Five minutes of tolerance allow for the pixel rounding of a minute on the bar.
		assertEquals(opened.getTimeInMillis() + 6 * 3600_000L, activity.date.getTimeInMillis(), 5 * 60_000);
		assertShowsTheMoonOverParisAt(activity, activity.date);

		activity.findViewById(R.id.reset).performClick();
		// Reset brings the date back to the opening time, within a second.
		assertEquals(opened.getTimeInMillis(), activity.date.getTimeInMillis(), 1000);
	}

	@Test
	public void withoutLocationTheBannerAsksForThePermissions() {
		// No permission is granted and no location is set in this test.
		HeatmapActivity activity = start(new Intent().setClassName(app, HeatmapActivity.class.getName()));

		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_location_holder).getVisibility());
		// Without a location, the compass shows "--" for both values and the rise and set labels
		// are hidden.
		assertEquals(compass(activity, "--", "--"), text(activity, R.id.moon_compass_tv));
		assertEquals(View.GONE, activity.findViewById(R.id.moon_rise_tv).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.moon_set_tv).getVisibility());

		activity.findViewById(R.id.no_location_holder).performClick();
		idle(1);
		// The banner click records an intent for the permission screen, which asks for both
		// location and phone state.
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(PermissionRequestActivity.class.getName(), request.getComponent().getClassName());
		assertTrue(request.getBooleanExtra("PERMISSION_ACCESS_LOCATION", false));
		assertTrue(request.getBooleanExtra("PERMISSION_READ_PHONE_STATE", false));
		// Android starts the libraries' providers with the app; Robolectric leaves that to the test.
		Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
		Activity screen = Robolectric.buildActivity(PermissionRequestActivity.class, request).setup().get();
		idle(1);
		// The permission screen opens on its phone-state question.
		assertEquals(screen.getString(R.string.mu_read_phone_state_title), text(screen, R.id.title_tv));
	}

	@Test
	public void tiltAndZoomBeforeTheMapIsReadyKeepTheScreenRunning() {
		// There is no timed idle here, so the delayed map setup has not run yet.
		HeatmapActivity activity = Robolectric.buildActivity(HeatmapActivity.class,
				new Intent().setClassName(app, HeatmapActivity.class.getName())).setup().get();
		// idle() runs only tasks that are already due, not the delayed ones.
		shadowOf(Looper.getMainLooper()).idle();
		Toolbar toolbar = activity.findViewById(R.id.toolbar);

		// before the delayed map setup
		assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_tilt_toggle, 0));
		// The menu title switches to tilt_off, but the setTilt flag stays false.
		assertEquals(activity.getString(R.string.tilt_off), toolbar.getMenu().findItem(R.id.menu_tilt_toggle).getTitle().toString());
		assertFalse(activity.setTilt);

		// the map view is in place, but without Google Play services no map is handed to it
		idle(1);
		activity.findViewById(R.id.zoomIn).performClick();
		// One zoom-in click leaves currentZoom at 15, even though no map was handed over.
		assertEquals(15, activity.currentZoom);
	}

	@Test
	public void leavingTheLocatorWithoutAFixStopsItsLocationUpdatesUntilItIsBack() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE);
		// ShadowLocationManager exposes the listeners currently registered for updates.
		ShadowLocationManager locationManager = shadowOf(app.getSystemService(LocationManager.class));
		ActivityController<HeatmapActivity> controller = Robolectric.buildActivity(HeatmapActivity.class,
				new Intent().setClassName(app, HeatmapActivity.class.getName())).setup();
		idle(1);
		// Without a fix, the visible screen keeps exactly one update listener.
		assertEquals(1, locationManager.getLocationUpdateListeners().size());

		controller.pause().stop();
		// Pause and stop must remove the listener.
		assertTrue(locationManager.getLocationUpdateListeners().isEmpty());

		controller.start().resume();
		// Still exactly one after coming back, so the listener is registered again rather than
		// added beside an old one.
		assertEquals(1, locationManager.getLocationUpdateListeners().size());
	}
}
