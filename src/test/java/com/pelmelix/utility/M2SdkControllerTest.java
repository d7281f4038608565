/*
 * Tests two permission helpers of M2SdkController. With fine location already granted, a request
 * for fine and background location must return true and ask the activity only for background
 * location. With eight standard permissions granted and SDK_INT forced to Android 9,
 * standardSDKPermissionsEnabled must return true. The singleton is cleared after each test.
 */
package com.pelmelix.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class M2SdkControllerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The singleton keeps the first context it was given: the next test starts a new process. */
	@After
	public void endProcess() {
		ReflectionHelpers.setStaticField(M2SdkController.class, "_instance", null);
	}

	@Test
	public void requestsThePermissionsStillMissing() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		assertTrue(M2SdkController.getInstance(app).requestSDKPermission(activity,
				new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
				M2SdkController.REQUEST_CODE_ACCESS_LOCATION));

		// The shadow records what the activity last passed to requestPermissions. Only the
		// permission still missing must be in that list.
		assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}

	/** Background location is a permission of its own only from Android 10. */
	@Test
	public void allGrantedBeforeAndroid10() {
		// Background location is not among the eight permissions granted, so this test passes only
		// because SDK_INT is below Android 10.
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.GET_PACKAGE_SIZE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is overwritten by reflection and restored in finally, so later tests see the
		// real level even when the assertion fails.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
		try {
			assertTrue(M2SdkController.getInstance(app).standardSDKPermissionsEnabled());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}
}
