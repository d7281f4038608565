package com.dorvovex.moon.free;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelmelix.MyUsercentricInterface;
import com.pelmelix.MyUsercentricListener;
import com.dorvovex.moon.receiver.AppCheckInReceiver;
import com.dorvovex.moon.utility.Analytics;
import com.dorvovex.moon.utility.AppInsightUtil;
import com.dorvovex.moon.utility.NotificationUtil;

import java.util.EnumMap;
import java.util.Map;

public class MoonApplication extends Application implements MyUsercentricListener {

	/**
	 * Set first thing in onCreate, so other code in the process reaches the application through
	 * it.
	 */
	public static MoonApplication INSTANCE;

	/**
	 * Read from the preference "24_hour_clock" when the process starts.
	 */
	public static boolean use24HourClock;

	/**
	 * The answer kept by the consent service: null while it was never given.
	 */
	public Boolean cmpServerConsentAccepted;

	private static final String KEY_TOS_ACCEPTED = "tos_accepted";

	/**
	 * Per process: false again after each restart.
	 */
	private boolean sdkInitialized;

	/**
	 * Set in onUserAcceptance and cleared once the terms event has been sent.
	 */
	private boolean termsAcceptedOnHome;

	@Override
	public void onCreate() {
		super.onCreate();
		INSTANCE = this;
		use24HourClock = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("24_hour_clock", false);
		// The channels exist before any notification is posted, since on Android 8 and later a
		// notification needs its channel.
		NotificationUtil.createRiseSetNotificationChannel(this);
		NotificationUtil.createAlertNotificationChannel(this);

		scheduleAppCheckIn();

		// A stored answer comes back through onSDKConsentCollected.
		MyUsercentricInterface usercentric = MyUsercentricInterface.Companion.getInstance(this, getPackageName());
		usercentric.setListener(this);
		// The listener is set before the service initializes again, so a stored answer is not
		// missed.
		usercentric.reInitUserCentric(this);
	}

	/**
	 * A daily alarm to AppCheckInReceiver, first due now; set again only when it is not pending.
	 */
	private void scheduleAppCheckIn() {
		Intent intent = new Intent(this, AppCheckInReceiver.class);
		// FLAG_NO_CREATE returns null when no such broadcast is pending, so a restart does not
		// move the start of an alarm already set.
		if (PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) == null) {
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			// RTC does not wake the device, and an inexact alarm lets the system batch it with
			// others.
			alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
		}
	}

	public void appCheckIn() {
		Analytics.MyAnalyticEventInterface.getInstance(this).pushEvent(Analytics.EVENT_APP_CHECK_IN, null);
	}

	public void sdkCheckIn() {
		Analytics.MyAnalyticEventInterface.getInstance(this).pushEvent(Analytics.EVENT_SDK_CHECK_IN, null);
	}

	public boolean hasSDKConsent() {
		// Both null (never answered) and false count as no consent.
		return Boolean.TRUE.equals(cmpServerConsentAccepted);
	}

	public boolean hasToS() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(KEY_TOS_ACCEPTED, false);
	}

	@Override
	public void onLayerOpened() {
	}

	/**
	 * Accepting the consent layer accepts the terms of service; on the main screen that is the
	 * home screen's terms acceptance, reported once the answer has enabled analytics.
	 */
	@Override
	public void onUserAcceptance(Activity activity) {
		// apply() writes in the background; the value is in memory at once for hasToS.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(KEY_TOS_ACCEPTED, true).apply();
		termsAcceptedOnHome = activity instanceof MoonPhases;
	}

	/**
	 * Applies the answer: analytics consent, crash reports, the SDK (which also needs the terms)
	 * and the widget's warning.
	 */
	@Override
	public void onSDKConsentCollected() {
		cmpServerConsentAccepted = MyUsercentricInterface.Companion.getInstance(this, getPackageName()).getConsent();

		com.pelmelix.Analytics.MyAnalyticEvent analyticEvent = com.pelmelix.Analytics.MyAnalyticEvent.getInstance(this);
		// One answer sets both analytics storage and ad storage.
		FirebaseAnalytics.ConsentStatus status = hasSDKConsent() ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED;
		Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
		consent.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, status);
		consent.put(FirebaseAnalytics.ConsentType.AD_STORAGE, status);
		analyticEvent.setConsentAndEnableAnalytics(consent);
		// Sent after the consent has been applied, so it is reported under the new answer; the
		// flag is cleared so it is sent only once.
		if (termsAcceptedOnHome) {
			Analytics.MyAnalyticEventInterface.getInstance(this).pushEvent(Analytics.EVENT_TERMS_ACCEPTED, null);
			termsAcceptedOnHome = false;
		}

		if (hasSDKConsent()) {
			analyticEvent.enableCrashCollection();
			if (hasToS()) {
				startSDK();
			}
		} else {
			AppInsightUtil.stopCollection(this);
		}

		// The widget is updated with every answer, granted or not.
		sendBroadcast(new Intent(this, MoonWidget.class).setAction(MoonWidget.ACTION_UPDATE));
	}

	/**
	 * The SDK is initialized and its events are wired to analytics once per process; collection
	 * starts each time it is off.
	 */
	private void startSDK() {
		if (!sdkInitialized) {
			AppInsightUtil.initialize(this);
			Analytics.MyAnalyticEventInterface analytics = Analytics.MyAnalyticEventInterface.getInstance(this);
			analytics.addSDKLoggingListener();
			AppInsightUtil.PushM2DAU(analytics);
			sdkInitialized = true;
		}
		// Called on each answer that carries consent and accepted terms, so collection starts
		// again after it was stopped.
		AppInsightUtil.startSDKCollection(this);
	}
}
