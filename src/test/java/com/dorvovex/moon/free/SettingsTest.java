/*
 * Drives Settings and the main screen MoonPhases under Robolectric as a user would: starting from
 * the launch intent, opening settings from the menu, tapping preferences and list dialogs, and
 * handing results back. The tests check that choosing a hemisphere writes the wallpaper
 * preferences file, broadcasts a widget update and turns the main screen's moon, and that the
 * automatic summary follows a stored latitude. They also check that the rise/set box follows the
 * notification permission, that reset restores the moon's scale and offset, and that the privacy
 * policy screen shows its text.
 */
package com.dorvovex.moon.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.dorvovex.moon.widget.controller.WidgetController;
import com.pelmelix.activity.PermissionRequestActivity;
import com.pelmelix.fragment.PermissionsFragment;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Clearing the static _instance makes each test build its own WidgetController instead of
		// reusing one made during an earlier test.
		ReflectionHelpers.setStaticField(WidgetController.class, "_instance", null);
	}

	/** The main screen, started from the launcher as Android does. */
	private ActivityController<MoonPhases> startMain() {
		// The package's own launch intent, so MoonPhases sees the same action and category as when
		// opened from the launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(MoonPhases.class, launch).setup();
	}

	/** Settings, opened from the main screen's menu; the main screen goes to the background. */
	private ActivityController<Settings> openSettings(ActivityController<MoonPhases> main) {
		shadowOf(main.get()).clickMenuItem(R.id.menu_settings);
		// Settings is started for a result; its intent is reused below so the Settings activity
		// gets whatever the menu put in it.
		ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
		// The main screen is paused and stopped first, as in the background, so the later restart
		// runs its resume path.
		main.pause().stop();
		return Robolectric.buildActivity(Settings.class, started.intent).setup();
	}

	private static PreferenceFragmentCompat fragment(Settings settings) {
		// The preferences fragment sits in the fl_main_settings container; the cast fails if
		// anything else is placed there.
		return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fl_main_settings);
	}

	@Test
	public void southernHemisphereChosenInSettingsTurnsTheMoonAndTheWallpaperCopy() {
		ActivityController<MoonPhases> main = startMain();
		ActivityController<Settings> settings = openSettings(main);
		ListPreference hemisphere = fragment(settings.get()).findPreference("hemisphere");
		// Cleared so that the first broadcast read below is the one caused by the hemisphere
		// choice.
		shadowOf(app).clearBroadcastIntents();

		// Tap the row, then "Southern" in the list dialog it opens.
		hemisphere.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) settings.get().getSupportFragmentManager()
				.findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
		ListView list = ((AlertDialog) dialog.getDialog()).getListView();
		// Position 2 in the list is Southern, as the summary check below confirms.
		list.performItemClick(null, 2, 2);
		// Idling lets the dialog close and the change listeners run before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Southern", hemisphere.getSummary().toString());
		// The choice must also land in the WallpaperPreferences file under the hemisphere key.
		assertEquals("south", app.getSharedPreferences(WallpaperPreferences.PREFERENCES_FILE, Context.MODE_PRIVATE)
				.getString(Settings.KEY_HEMISPHERE, null));
		// The first broadcast after clearing must be MoonWidget's explicit ACTION_UPDATE, so
		// placed widgets redraw with the new setting.
		Intent update = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(MoonWidget.ACTION_UPDATE, update.getAction());
		assertEquals(MoonWidget.class.getName(), update.getComponent().getClassName());

		settings.pause().stop().destroy();
		// Restarting and resuming the main screen makes it read the setting again, so its moon
		// view must now be rotated.
		main.restart().resume();
		assertTrue(((MoonView) main.get().findViewById(R.id.moon)).isRotated());
	}

	@Test
	public void autoHemisphereSummaryNamesTheHemisphereOfTheStoredLatitude() {
		// -33.9 is south of the equator, so the automatic choice is reported as Southern.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("latitude", -33.9f).commit();
		Settings settings = Robolectric.setupActivity(Settings.class);
		ListPreference hemisphere = fragment(settings).findPreference("hemisphere");
		assertEquals("Automatic (Southern)", hemisphere.getSummary().toString());
	}

	@Test
	public void riseSetNotificationFollowsThePermissionAndItsBox() throws Exception {
		// A synchronous executor means work requested by a click is already queued when the test
		// asks for it.
		WorkManager.initialize(app, new Configuration.Builder()
				.setExecutor(Runnable::run).build());
		// PicassoProvider supplies Picasso's context, so Picasso exists before any screen opened
		// here uses it.
		Robolectric.setupContentProvider(PicassoProvider.class, "com.dorvovex.moon.free.com.squareup.picasso");
		shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);

		// Both boxes default to on, and are shown off while notifications are not allowed.
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		Settings settings = controller.get();
		CheckBoxPreference riseSet = fragment(settings).findPreference(Settings.KEY_ENABLE_MOON_RISE_SET_NOTIFICATION);
		CheckBoxPreference push = fragment(settings).findPreference(settings.getString(R.string.push_notification_setting_key));
		assertFalse(riseSet.isChecked());
		assertFalse(push.isChecked());

		// Turned on: asks for the permission on its own screen, and for the moon's times at once.
		riseSet.performClick();
		// Instead of checking the box, the click opens PermissionRequestActivity with the
		// notification flag set in its extras.
		Intent request = shadowOf(settings).getNextStartedActivity();
		assertEquals(PermissionRequestActivity.class.getName(), request.getComponent().getClassName());
		assertTrue(request.getBooleanExtra(PermissionsFragment.PERMISSION_NOTIFICATION, false));
		// The moon-time work is queued under the widget controller's unique work name at once,
		// before the permission is answered.
		assertFalse(WorkManager.getInstance(app).getWorkInfosForUniqueWork(WidgetController.WORK_TAG_BUG_FIX).get().isEmpty());
		Activity permission = Robolectric.buildActivity(PermissionRequestActivity.class, request).setup().get();
		// Idling lets the permission screen fill its title before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		TextView title = permission.findViewById(com.pelmelix.m2catalystutilities.R.id.title_tv);
		assertEquals(app.getString(com.pelmelix.m2catalystutilities.R.string.mu_notification_title), title.getText().toString());

		// Coming back without the permission: off again.
		controller.pause().resume();
		assertFalse(riseSet.isChecked());

		// Turned off (with the permission): the rise/set notification goes.
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification is posted under id 1000 first, so its absence afterwards shows that
		// unchecking the box cancels that id.
		manager.notify(1000, new NotificationCompat.Builder(app, "default_channel")
				.setSmallIcon(R.drawable.ic_notification_crescent).build());
		// Checked first, so that the click turns the box off and runs the off path.
		riseSet.setChecked(true);
		riseSet.performClick();
		assertNull(shadowOf(manager).getNotification(1000));
	}

	@Test
	public void resetInSettingsPutsTheMainScreensMoonBack() {
		ActivityController<MoonPhases> main = startMain();
		// Moves the moon by (40, -25) and scales it by 2.5, so the reset has something to undo.
		main.get().repositionMoon(new Vector2d(40, -25), 2.5f);
		shadowOf(main.get()).clickMenuItem(R.id.menu_settings);
		Intent started = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		Settings settings = Robolectric.buildActivity(Settings.class, started).setup().get();

		// Reset finishes Settings with a result. receiveResult then hands its code and intent to
		// the main screen, as the system would on return.
		fragment(settings).findPreference("reset").performClick();
		assertTrue(settings.isFinishing());
		shadowOf(main.get()).receiveResult(started, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

		assertEquals(1f, main.get().getMoonScale(), 0f);
		assertEquals(0f, main.get().moonMove.getX(), 0f);
		assertEquals(0f, main.get().moonMove.getY(), 0f);
	}

	@Test
	public void privacyPolicyFromTheMainMenuShowsThePolicy() {
		MoonPhases main = startMain().get();
		shadowOf(main).clickMenuItem(R.id.menu_privacy_policy);
		Intent started = shadowOf(main).getNextStartedActivity();
		// Built from the started intent, so PrivacyPolicy gets what the menu passed.
		Activity policy = Robolectric.buildActivity(PrivacyPolicy.class, started).setup().get();
		String text = ((TextView) policy.findViewById(R.id.privacy_policy_text)).getText().toString();
		// The text is passed as the failure message, so a failed check prints what the screen
		// showed.
		assertTrue(text, text.contains("Privacy Policy"));
		assertTrue(text, text.contains("Location"));
	}
}
