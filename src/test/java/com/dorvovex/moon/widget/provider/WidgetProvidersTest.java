/*
 * Checks that the two home screen widgets show what Mooninfo and MoonAzimuthAltitude compute for
 * Sydney now. Before each test, the WidgetController singleton is cleared and unregistered from
 * EventBus, and MoonInfoWorker's static flag is reset. WorkManager is set up with synchronous
 * executors, so enqueued work runs before createWidget or an update returns and the looper idles.
 * The rise/set test goes on to switch the notification off through the real settings screen. It
 * then checks that a later widget update does not bring the notification back.
 */
package com.dorvovex.moon.widget.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.dorvovex.moon.free.MoonApplication;
import com.dorvovex.moon.free.MoonAzimuthAltitude;
import com.dorvovex.moon.free.MoonPhases;
import com.dorvovex.moon.free.Mooninfo;
import com.dorvovex.moon.free.R;
import com.dorvovex.moon.free.Settings;
import com.dorvovex.moon.widget.controller.WidgetController;
import com.dorvovex.moon.widget.worker.MoonInfoWorker;
import com.google.android.gms.maps.model.LatLng;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/**
 * The rise/set and azimuth/altitude widgets placed as Android places them, with a last known
 * location in Sydney: the worker runs through WorkManager and its result reaches the widgets and
 * the ongoing notification.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetProvidersTest {

	/**
	 * Sydney, the same place as the last known location granted in setUp.
	 */
	private static final LatLng SYDNEY = new LatLng(-33.8688, 151.2093);

	private Application app;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// One controller per process: each test's application gets a new one
		Field instance = WidgetController.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		// The old controller stays registered with the default EventBus unless it is unregistered
		// here; it would then also receive this test's events.
		if (instance.get(null) != null) {
			EventBus.getDefault().unregister(instance.get(null));
			instance.set(null, null);
		}
		// A static flag that outlives each test, so it is reset by hand.
		MoonInfoWorker.isMoonInfoWorkOn = false;
		// Robolectric's application info has no process name: WorkManager is told which is the app's
		Configuration configuration = new Configuration.Builder().setExecutor(new SynchronousExecutor())
				.setTaskExecutor(new SynchronousExecutor()).setDefaultProcessName(app.getPackageName()).build();
		// Replaces the WorkManager singleton with one that runs work on the calling thread.
		WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));

		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(SYDNEY.latitude);
		location.setLongitude(SYDNEY.longitude);
		// The fix is stamped with the current time, so it counts as recent.
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	private static String time(double[] event) {
		// A -1 hour marks no event that day and prints as "-:-"; otherwise {5, 7} prints "5:07".
		return event[0] == -1 ? "-:-" : String.format("%d:%02d", (int) event[0], (int) event[1]);
	}

	/** The tap's pending intent goes to the provider, which opens the main screen at today. */
	private void assertTapOpensTheMainScreen(Class<? extends AppWidgetProvider> provider, String action) throws Exception {
		// FLAG_NO_CREATE returns null when the provider never created a matching pending intent,
		// so send() would then fail the test.
		PendingIntent.getBroadcast(app, 0, new Intent(app, provider).setAction(action),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE).send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MoonPhases.class.getName(), started.getComponent().getClassName());
		assertEquals(MoonPhases.ACTION_NOW, started.getAction());
	}

	@Test
	public void riseSetWidgetAndNotificationShowTheTimesUntilTheSettingIsTurnedOff() throws Exception {
		MoonApplication.use24HourClock = true;
		// Placing the widget runs the provider's update and, through WorkManager, the worker.
		int id = widgets.createWidget(WidgetProviderMoonRiseSet.class, R.layout.widget_moon_rise_set);
		shadowOf(Looper.getMainLooper()).idle();

		GregorianCalendar now = new GregorianCalendar();
		Mooninfo expected = Mooninfo.getPhaseInfo(now, SYDNEY.latitude, SYDNEY.longitude);
		View widget = widgets.getViewFor(id);
		assertEquals(time(expected.rise), text(widget, R.id.tv_moon_rise));
		assertEquals(time(expected.set), text(widget, R.id.tv_moon_set));
		// The phase number is 1-based, so phase - 1 indexes the phase names.
		assertEquals(app.getString(MoonPhases.phases[expected.phase - 1]), text(widget, R.id.tv_moon_phase));
		assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(now.getTime()), text(widget, R.id.tv_date));
		assertTapOpensTheMainScreen(WidgetProviderMoonRiseSet.class, WidgetProviderMoonRiseSet.ACTION_CLICK);

		// The ongoing notification, on a channel that exists (none shows without one from API 26)
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// The ongoing notification is expected under id 1000.
		Notification notification = shadowOf(notifications).getNotification(1000);
		assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
		// Inflates the expanded RemoteViews so their text can be read.
		View big = notification.bigContentView.apply(app, null);
		assertEquals(time(expected.rise), text(big, R.id.tv_moon_rise));
		assertEquals(time(expected.set), text(big, R.id.tv_moon_set));

		// Turned off in the settings: removed, and the home screen's next update of the widget
		// (the stored values, then the worker's) does not post it again
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fl_main_settings);
		CheckBoxPreference box = screen.findPreference(Settings.KEY_ENABLE_MOON_RISE_SET_NOTIFICATION);
		// Clicking the checkbox flips it; the notification was posted, so the click turns it off.
		box.performClick();
		assertNull(shadowOf(notifications).getNotification(1000));
		// Delivers the same update broadcast the home screen sends, straight to a new provider.
		new WidgetProviderMoonRiseSet().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(time(expected.rise), text(widgets.getViewFor(id), R.id.tv_moon_rise));
		// The worker tag holds two work entries, one from placing the widget and one from this
		// update, so the worker did run again.
		assertEquals(2, WorkManager.getInstance(app).getWorkInfosByTag(MoonInfoWorker.class.getName()).get().size());
		assertNull(shadowOf(notifications).getNotification(1000));
	}

	@Test
	public void azimuthAltitudeWidgetShowsTheAnglesNow() throws Exception {
		int id = widgets.createWidget(WidgetProviderAzimuthAltitude.class, R.layout.widget_azimuth_altitude);
		shadowOf(Looper.getMainLooper()).idle();

		double[] expected = new MoonAzimuthAltitude().getMoonAzimuthAltitude(new GregorianCalendar(), SYDNEY);
		View widget = widgets.getViewFor(id);
		// Strips everything but digits and minus signs, so "349°" reads 349. The 1.5 tolerance
		// covers rounding and the time passed since the widget was drawn.
		assertEquals(expected[0], Integer.parseInt(text(widget, R.id.tv_azimuth).replaceAll("[^-0-9]", "")), 1.5);
		assertEquals(expected[1], Integer.parseInt(text(widget, R.id.tv_altitude).replaceAll("[^-0-9]", "")), 1.5);
		assertTapOpensTheMainScreen(WidgetProviderAzimuthAltitude.class, WidgetProviderAzimuthAltitude.ACTION_CLICK);
	}
}
