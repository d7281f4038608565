/*
 * Runs the survey-completion screen through its full lifecycle and checks that clicking its
 * continue button finishes it.
 */
package com.pelmelix.surveysystemlibrary.tnssurvey;

import static org.junit.Assert.assertTrue;

import com.pelmelix.surveysystemlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TNSSurveyDoneTest {

	@Test
	public void opensAndContinueClosesIt() {
		// setup() drives create, start and resume, so the layout exists before the click.
		TNSSurveyDone activity = Robolectric.buildActivity(TNSSurveyDone.class).setup().get();

		activity.findViewById(R.id.continue_app_quest).performClick();

		assertTrue(activity.isFinishing());
	}
}
