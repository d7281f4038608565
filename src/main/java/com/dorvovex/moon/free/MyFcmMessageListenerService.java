/*
 * Receives Firebase Cloud Messaging callbacks and turns them into local work. A message with a
 * non-empty data payload enqueues a one-time MyFirebaseWorker run through WorkManager, and a
 * message with a notification payload is shown as a local notification whose tap opens MoonPhases.
 * The two checks are independent, so a message carrying both payloads does both, data first. Any
 * throwable raised while handling a message is logged instead of escaping the service. Token
 * refreshes are logged and handed to the registration hook.
 */
package com.dorvovex.moon.free;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorvovex.moon.utility.MyFirebaseWorker;

import java.util.Map;

public class MyFcmMessageListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * A single fixed id means each new notification replaces the one still on screen instead of
     * stacking beside it.
     */
    private static final int NOTIFICATION_ID = 123456789;
    /**
     * The builder and the Oreo channel creation both use this id, so they must stay equal or the
     * notification is posted to a channel that does not exist.
     */
    private static final String CHANNEL_ID = "firebase_channel";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.v(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        try {
            // Any non-empty data map triggers scheduling, whatever its keys; the entries are
            // copied into the Bundle under their payload keys.
            if (remoteMessage.getData().size() > 0) {
                Bundle bundle = new Bundle();
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
                scheduleJob();
                Log.v(TAG, "message");
            }

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                Log.v(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
                sendNotification(remoteMessage.getNotification().getBody());
            }

        } catch (Throwable t) {
            Log.v(TAG, "Error parsing FCM message", t);
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.v(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    /**
     * Schedule a one-time job using WorkManager.
     */
    private void scheduleJob() {
        // The request has no constraints and no input data, so WorkManager may run it as soon as
        // it can; every data message enqueues a separate request.
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(MyFirebaseWorker.class).build();
        WorkManager.getInstance(this).beginWith(work).enqueue();
    }

    /**
     * Logs that the short lived task is done.
     */
    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Token registration hook; currently does nothing.
     */
    private void sendRegistrationToServer(String token) { }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MoonPhases.class);
        // If MoonPhases is already in the task, the activities above it are closed rather than
        // another copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once, and FLAG_IMMUTABLE declares it
        // unmodifiable, which Android 12 and later require every PendingIntent to state.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification_crescent)
                        .setContentTitle(getString(R.string.firebase_notification_default_title))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.firebase_notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        Log.v(TAG, "sending notif");
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }
}
