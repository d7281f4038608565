package com.pelmelix.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorvovex.moon.free.R;
import com.pelmelix.utility.M2AppInsightController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class M2AppInsightPermissionsFragmentTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The controller keeps the first context it was given: the next test starts a new process. */
	@After
	public void endProcess() {
		ReflectionHelpers.setStaticField(M2AppInsightController.class, "_instance", null);
	}

	/**
	 * The phone page is shown; the user grants the permission in the system settings, comes back
	 * and taps "learn more": the pages move on to location.
	 */
	@Test
	public void learnMoreAfterGrantInSettingsMovesOn() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Bundle arguments = new Bundle();
		// Both pages are asked for, and the phone page comes first.
		arguments.putBoolean(M2AppInsightPermissionsFragment.PERMISSION_READ_PHONE_STATE, true);
		arguments.putBoolean(M2AppInsightPermissionsFragment.PERMISSION_ACCESS_LOCATION, true);
		M2AppInsightPermissionsFragment fragment = new M2AppInsightPermissionsFragment();
		fragment.setArguments(arguments);
		// commitNow creates the view before findViewById below.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		TextView title = fragment.getView().findViewById(R.id.permission_title);
		assertEquals(activity.getString(R.string.m_phone_state_title_1), title.getText().toString());

		// Granted outside the app, so no permission result reaches the fragment. The tap itself
		// must check again.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// feedback_tv is the "learn more" link.
		fragment.getView().findViewById(R.id.feedback_tv).performClick();

		assertEquals(activity.getString(R.string.m_access_location_title_1), title.getText().toString());
	}
}
