/*
 * Runs TNSSurveyActivity on a one-question, two-choice survey set on a fresh TNSSurveyController.
 * It checks that two quick answer taps log only one submission. It also checks that, after the
 * submission fails, back finishes the activity from the error screen.
 */
package com.pelmelix.surveysystemlibrary.tnssurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelmelix.surveysystemlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The survey screen on a one-question survey. No survey server is set up here, so a
 * submission fails the way it does offline.
 */
@RunWith(RobolectricTestRunner.class)
public class TNSSurveyActivityTest {

	@Test
	public void twoQuickTapsOnTheLastQuestionSubmitTheSurveyOnce() throws Exception {
		TNSSurveyActivity activity = start();
		// Drops earlier log entries so only this test's submissions are counted.
		ShadowLog.clear();

		choice(activity, 0).performClick();
		// The second tap comes 400 ms after the first, before the three seconds of looper time let
		// pending steps run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		choice(activity, 1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		int submissions = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TSC")) {
			// Each submission logs a line starting with "surveyComplete" and the uuid set in
			// start().
			if (item.msg.startsWith("surveyComplete device")) {
				submissions++;
			}
		}
		assertEquals(1, submissions);
	}

	@Test
	public void backLeavesTheFinalScreenAfterAFailedSubmission() throws Exception {
		TNSSurveyActivity activity = start();
		choice(activity, 0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View ok = activity.findViewById(R.id.progressOkButton);
		// Waits up to 100 rounds of 50 ms of real time (five seconds), idling the main looper each
		// round so results posted to it run, until the OK button shows.
		for (int i = 0; i < 100 && ok.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(activity.getString(R.string.error), ((TextView) activity.findViewById(R.id.tvProgressTitle)).getText().toString());
		// The activity is still open on the error screen before back is pressed.
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertTrue(activity.isFinishing());
	}

	/** Selects a survey of one question with two radio choices and opens the screen. */
	private static TNSSurveyActivity start() throws Exception {
		// Clears the controller singleton so this test's survey and uuid are the ones in use.
		Field instance = TNSSurveyController.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		TNSSurveyController controller = TNSSurveyController.getInstance(RuntimeEnvironment.getApplication());
		// The same uuid the submission log line is matched against.
		controller.setUuid("device");
		TNSSurveyVO survey = new TNSSurveyVO();
		survey.id = "s1";
		survey.survey_id = 1;
		TNSQuestionVO question = new TNSQuestionVO();
		question.question = "Question";
		question.question_type = 0;
		question.answer_condition = 0;
		for (int a = 1; a <= 2; a++) {
			TNSAnswerVO answer = new TNSAnswerVO();
			answer.answer = "Answer " + a;
			// The choices get positions 1 and 2, in the order the buttons appear.
			answer.position = a;
			question.answerChoices.add(answer);
		}
		survey.questions.add(question);
		controller.tns_survey = survey;
		TNSSurveyActivity activity = Robolectric.buildActivity(TNSSurveyActivity.class).setup().get();
		// Lets the screen's delayed startup steps run before the test taps anything.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return activity;
	}

	private static RadioButton choice(TNSSurveyActivity activity, int index) {
		// The buttons sit inside the first child of radio_holder; index 0 is the first answer.
		ViewGroup group = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.radio_holder)).getChildAt(0);
		return (RadioButton) group.getChildAt(index);
	}
}
