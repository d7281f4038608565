/*
 * Checks that an info log given a context sends its newest broadcast with the log-data action,
 * addressed to the app's own package.
 */
package com.pelmelix.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class M2LoggerTest {

	@Test
	public void logBroadcastGoesToThisAppOnly() {
		Application app = RuntimeEnvironment.getApplication();

		M2Logger.i(app, "tag", "message", "data");

		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Only the last broadcast is checked, so anything broadcast earlier in the same
		// application does not matter.
		Intent sent = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.pelmelix.m2appinsight.sdk.LogData", sent.getAction());
		assertEquals(app.getPackageName(), sent.getPackage());
	}
}
