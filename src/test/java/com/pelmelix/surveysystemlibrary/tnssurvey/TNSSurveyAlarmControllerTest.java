/*
 * Posts reminders for two surveys through one TNSSurveyAlarmController under Robolectric, then
 * checks that both notifications remain and that each tap intent carries its own survey's id.
 */
package com.pelmelix.surveysystemlibrary.tnssurvey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TNSSurveyAlarmControllerTest {

	@Test
	public void remindersOfTwoDueSurveysAreBothShownAndEachOpensItsSurvey() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TNSSurveyAlarmController alarms = new TNSSurveyAlarmController();

		// Each post must return 1. The two surveys differ in both id and survey_id, so two
		// notifications must be shown afterwards, not one.
		assertEquals(1, alarms.postNotification(app, survey("first", 1)));
		assertEquals(1, alarms.postNotification(app, survey("second", 2)));

		List<Notification> posted = shadowOf(manager).getAllNotifications();
		Set<String> opened = new HashSet<>();
		for (Notification notification : posted) {
			// Robolectric's shadow returns the Intent wrapped by the PendingIntent. Collecting the
			// ids in a set means the order the manager lists notifications does not matter.
			opened.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra(TNSSurveyActivity.EXTRA_ID));
		}
		assertEquals(2, posted.size());
		assertEquals(new HashSet<>(Arrays.asList("first", "second")), opened);
	}

	/**
	 * Fills the id, survey id and notification title and message; the other fields keep their
	 * defaults.
	 */
	private static TNSSurveyVO survey(String id, int surveyId) {
		TNSSurveyVO survey = new TNSSurveyVO();
		survey.id = id;
		survey.survey_id = surveyId;
		survey.notificationTitle = "Survey " + surveyId;
		survey.notificationMessage = "A few questions";
		return survey;
	}
}
