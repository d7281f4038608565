/*
 * Feeds MyFcmMessageListenerService two RemoteMessages and checks what each produces. A bundle
 * with notification keys must post exactly one notification, with the body as its text and a tap
 * that opens MoonPhases, and must queue no work. A plain data bundle must post nothing new and
 * enqueue one job tagged with MyFirebaseWorker's class name. WorkManager runs work on the calling
 * thread, so its queue can be read right after each call.
 */
package com.dorvovex.moon.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.dorvovex.moon.utility.MyFirebaseWorker;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFcmMessageListenerServiceTest {

	@Test
	public void notificationMessageOpensTheMainScreenAndDataMessageEnqueuesTheWorker() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		try {
			// initialize may be called only once per process; the catch lets this test run after
			// another test that already set WorkManager up.
			WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
		} catch (IllegalStateException alreadyStartedByAnotherTest) {
		}
		MyFcmMessageListenerService service = Robolectric.setupService(MyFcmMessageListenerService.class);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		Bundle message = new Bundle();
		message.putString("gcm.n.e", "1");
		message.putString("gcm.n.body", "Full moon tonight");
		service.onMessageReceived(new RemoteMessage(message));

		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Full moon tonight", shadowOf(posted.get(0)).getContentText());
		assertEquals(MoonPhases.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
		// No work is queued after the notification message, so the later count of one comes from
		// the data message alone.
		assertEquals(0, WorkManager.getInstance(app).getWorkInfosByTag(MyFirebaseWorker.class.getName()).get().size());

		Bundle data = new Bundle();
		data.putString("moon", "full");
		service.onMessageReceived(new RemoteMessage(data));
		// Still one notification: the data message adds none.
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag(MyFirebaseWorker.class.getName()).get().size());
	}
}
