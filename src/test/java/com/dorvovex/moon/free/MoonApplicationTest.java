/*
 * A shadow takes over FirebaseAnalytics' logEvent and setAnalyticsCollectionEnabled and records
 * event names in static lists. @Before empties those lists, and @After nulls the singletons'
 * static instances and clears the SDK's collection and configuration by reflection. The tests fire
 * the scheduled alarm's PendingIntent directly, press the consent dialog's buttons, or call the
 * application's consent hooks, then check the recorded events and the SDK's monitoring state.
 */
package com.dorvovex.moon.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.preference.Preference;

import com.dorvovex.moon.utility.Analytics;
import com.dorvovex.moon.utility.SDKUtility;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelmelix.MyUsercentricInterface;
import com.pelmelix.m2sdk.external.M2SDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The app's start as Android runs it (MoonApplication, its check-in alarm, the main screen's consent
 * question) and what the consent answer starts. Events are seen where com.pelmelix.Analytics hands
 * them to Firebase Analytics (which, without the Firebase project's google_app_id, drops them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MoonApplicationTest.ShadowFirebaseAnalytics.class)
public class MoonApplicationTest {

	@Implements(FirebaseAnalytics.class)
	public static class ShadowFirebaseAnalytics {
		/**
		 * Static, so logs from any instance land in one list.
		 */
		static final List<String> events = new ArrayList<>();
		/** Events logged while collection is on, the ones Firebase keeps. */
		static final List<String> collected = new ArrayList<>();
		/**
		 * Only setAnalyticsCollectionEnabled sets this; the latest call wins.
		 */
		static boolean collecting;

		@Implementation
		protected void logEvent(String name, Bundle params) {
			events.add(name);
			if (collecting) {
				collected.add(name);
			}
		}

		@Implementation
		protected void setAnalyticsCollectionEnabled(boolean enabled) {
			collecting = enabled;
		}
	}

	/**
	 * Under Robolectric, the application object is the manifest's MoonApplication.
	 */
	private final MoonApplication app = (MoonApplication) RuntimeEnvironment.getApplication();

	@Before
	public void clearEvents() {
		ShadowFirebaseAnalytics.events.clear();
		ShadowFirebaseAnalytics.collected.clear();
	}

	/** The singletons keep the first context they were given: the next test starts a new process. */
	@After
	public void endProcess() throws Exception {
		setStatic(Analytics.MyAnalyticEventInterface.class, "_instance");
		setStatic(com.pelmelix.Analytics.MyAnalyticEvent.class, "_instance");
		setStatic(MyUsercentricInterface.class, "instance");
		// Turning off data collection and nulling the configuration field leave the SDK
		// unconfigured for the next test.
		M2SDK.INSTANCE.turnOffDataCollection(app);
		Field configuration = M2SDK.class.getDeclaredField("configuration");
		configuration.setAccessible(true);
		configuration.set(M2SDK.INSTANCE, null);
	}

	/**
	 * This nulls a static field by name; setAccessible lets it work whatever the field's access.
	 */
	private static void setStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	private void sendCheckInAlarm() throws Exception {
		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// This fires the earliest scheduled alarm's PendingIntent at once instead of waiting for
		// its trigger time. The idle then runs what the broadcast posted.
		shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void checkInAlarmPushesAppCheckIn() throws Exception {
		sendCheckInAlarm();

		// The check is made on events, not collected, because the check-in is expected to reach
		// logEvent whether or not collection is on.
		assertTrue(ShadowFirebaseAnalytics.events.contains(Analytics.EVENT_APP_CHECK_IN));
	}

	@Test
	public void eventDroppedWhenSharingIsOff() throws Exception {
		// With sharing off, the check-in must not reach logEvent at all.
		Analytics.MyAnalyticEventInterface.getInstance(app).setAnalyticSharing(false);

		sendCheckInAlarm();

		assertFalse(ShadowFirebaseAnalytics.events.contains(Analytics.EVENT_APP_CHECK_IN));
	}

	/**
	 * Accept starts the SDK (with the terms it accepts); a later deny stops it and warns on the
	 * widget; accepting again checks in once.
	 */
	@Test
	public void firstStartAsksForConsentAndAppliesTheAnswer() {
		// On a first start, the consent layer appears as a dialog before any answer.
		MoonPhases main = Robolectric.buildActivity(MoonPhases.class).setup().get();
		AlertDialog layer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(layer.isShowing());
		assertTrue(ShadowFirebaseAnalytics.events.contains(Analytics.EVENT_VIEW_DATA_COLLECTION));
		assertFalse(M2SDK.INSTANCE.isMonitoring());

		// The positive button accepts.
		layer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.hasToS());
		assertTrue(M2SDK.INSTANCE.isMonitoring());
		assertTrue(ShadowFirebaseAnalytics.events.containsAll(List.of(Analytics.EVENT_TERMS_ACCEPTED, Analytics.EVENT_SDK_CHECK_IN)));

		// Settings' privacy entry shows the same layer.
		MyUsercentricInterface.Companion.getInstance(app, app.getPackageName()).showConsentLayer(main);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(M2SDK.INSTANCE.isMonitoring());
		// A deny is kept as Boolean.FALSE rather than left null.
		assertEquals(Boolean.FALSE, app.cmpServerConsentAccepted);
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// The latest broadcast must be the widget update that carries the warning.
		assertEquals(MoonWidget.ACTION_UPDATE, broadcasts.get(broadcasts.size() - 1).getAction());

		// Events are cleared so the count below covers only the second acceptance.
		ShadowFirebaseAnalytics.events.clear();
		MyUsercentricInterface.Companion.getInstance(app, app.getPackageName()).showConsentLayer(main);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting a second time must log exactly one SDK check-in.
		assertEquals(1, Collections.frequency(ShadowFirebaseAnalytics.events, Analytics.EVENT_SDK_CHECK_IN));

		AlertDialog answered = ShadowAlertDialog.getLatestAlertDialog();
		Robolectric.buildActivity(MoonPhases.class).setup();
		// A second main screen after the answer shows no new dialog; the latest one is still the
		// answered dialog.
		assertEquals(answered, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The day's standby bucket report goes out once the answer has turned collection on. */
	@Test
	public void standbyBucketIsReportedWhileCollecting() {
		// The singleton is created with this application before the consent hook runs.
		com.pelmelix.Analytics.MyAnalyticEvent.getInstance(app);

		// The consent hook is called directly, without the dialog.
		app.onSDKConsentCollected();

		// The check is made on collected, not events: the report must come after collection was
		// turned on.
		assertTrue(ShadowFirebaseAnalytics.collected.contains(com.pelmelix.Analytics.Event.STANDBY_BUCKET_ACTIVE));
	}

	/** A consent kept from an earlier run, without the terms, leaves the SDK and its uuid off. */
	@Test
	public void sdkStartsOnlyWithConsentAndTerms() {
		// A consent stored under the package name key stands for the answer from an earlier run.
		app.getSharedPreferences("usercentrics", Context.MODE_PRIVATE).edit().putBoolean(app.getPackageName(), true).commit();
		MyUsercentricInterface consentService = MyUsercentricInterface.Companion.getInstance(app, app.getPackageName());
		Preference uuid = new Preference(app);

		consentService.reInitUserCentric(app);
		// getUUID leaves the summary null while the SDK is not running.
		SDKUtility.getUUID(uuid);
		assertTrue(app.hasSDKConsent());
		assertFalse(M2SDK.INSTANCE.isMonitoring());
		assertNull(uuid.getSummary());

		// The terms are accepted through the tos_accepted default preference, then the consent is
		// applied again.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tos_accepted", true).commit();
		consentService.reInitUserCentric(app);
		SDKUtility.getUUID(uuid);
		assertTrue(M2SDK.INSTANCE.isMonitoring());
		// Once running, the uuid is lowercase hex in 8-4-4-4-12 groups.
		assertTrue(uuid.getSummary().toString().matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
	}
}
