/*
 * Schedules the background-permission reminder through WorkManager, then reads the stored input
 * and clears the utility's static intent to mimic a fresh process. It runs the worker by hand with
 * that input and checks that the posted notification's tap still opens PermissionRequestActivity.
 * The reminder therefore has to be rebuilt from persisted data alone.
 */
package com.pelmelix.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.pelmelix.activity.PermissionRequestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPermissionUtilityTest {

	/** The reminder fires in a new process, days after it was set: its tap still opens the screen. */
	@Test
	public void reminderOpensTheScreenAfterTheProcessIsGone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		try {
			// Work runs on the calling thread. initialize throws IllegalStateException when
			// WorkManager was already set up in this process, and that exception is ignored.
			WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
		} catch (IllegalStateException alreadyStartedByAnotherTest) {
		}
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);

		BackgroundPermissionUtility.setWorkRequest(app, new Intent(app, PermissionRequestActivity.class),
				"Location", "Allow all the time", "Permissions", "Reminders");
		// The request is found by its unique work name, and the first entry's id keys the stored
		// work spec.
		UUID id = WorkManager.getInstance(app).getWorkInfosForUniqueWork("sendAndroid29UpdateNotification").get().get(0).getId();
		// The persisted input is read from WorkManager's database on a one-thread executor and
		// awaited.
		Data input = Executors.newSingleThreadExecutor().submit(
				() -> WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao().getWorkSpec(id.toString()).input).get();
		// With the static intent gone, the worker can rely only on what was persisted.
		ReflectionHelpers.setStaticField(BackgroundPermissionUtility.class, "notificationIntent", null);
		// The worker is built with the scheduled id and input, run attempt 1 and a synchronous
		// executor, and doWork is called directly.
		new BackgroundPermissionWorkManager(app, new WorkerParameters(id, input, Collections.<String>emptyList(),
				new WorkerParameters.RuntimeExtras(), 1, Runnable::run, null, null, null, null)).doWork();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first posted notification is used; the component of its saved intent must name the
		// permission screen.
		Notification posted = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(PermissionRequestActivity.class.getName(),
				shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
