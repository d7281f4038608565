/*
 * Checks that logging an error with a context broadcasts the log-data action to the app's own
 * package, and that logging without a context broadcasts nothing.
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
public class AppMonitorLoggerTest {

	@Test
	public void logBroadcastGoesToThisAppOnly() {
		Application app = RuntimeEnvironment.getApplication();

		AppMonitorLogger.e(app, "tag", "message", new IllegalStateException("failed"));

		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Only the newest broadcast is checked, so anything broadcast earlier in the same
		// application does not affect the result.
		Intent sent = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.pelmelix.m2appinsight.sdk.LogData", sent.getAction());
		// Setting a package on an Intent limits delivery to receivers in that package.
		assertEquals(app.getPackageName(), sent.getPackage());
	}

	/** Without a context the line still goes to the device log, and nothing is broadcast. */
	@Test
	public void logsWithoutContext() {
		AppMonitorLogger.i(null, "tag", "message");

		assertEquals(0, shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}
}
