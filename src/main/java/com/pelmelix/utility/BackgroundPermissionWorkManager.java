package com.pelmelix.utility;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pelmelix.Analytics;
import com.pelmelix.m2catalystutilities.R;

import java.net.URISyntaxException;

/**
 * For devices with Android 10 and above, background location access is requested as a
 * secondary step. The user is notified after a delay if background access is still denied.
 */
public class BackgroundPermissionWorkManager extends Worker  {
    /**
     * Application context, kept so no activity is held across the worker's life.
     */
    private Context mContext;
    /**
     * Only written false after a notification is posted. It is not read here.
     */
    public static final String SHARED_PREF_SHOW_TARGET_29_NOTIFICATION = "showTarget29Notification";

    // Input data and preference keys
    public static final String BACKGROUND_NOTIFICATION_WORK_PENDING = "background_notification_work_pending";
    public static final String BACKGROUND_NOTIFICATION_TITLE = "background_notification_title";
    public static final String BACKGROUND_NOTIFICATION_MSG = "background_notification_msg";
    public static final String BACKGROUND_NOTIFICATION_CHANNEL_TITLE = "background_notification_channel_title";
    public static final String BACKGROUND_NOTIFICATION_CHANNEL_DESCRIPTION = "background_notification_description";
    public static final String BACKGROUND_NOTIFICATION_INTENT = "background_notification_intent";

    // Objects
    private SharedPreferences prefs;
    private Analytics.MyAnalyticEvent myAnalyticEvent;

    public BackgroundPermissionWorkManager(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        myAnalyticEvent = Analytics.MyAnalyticEvent.getInstance(appContext);
        mContext = getApplicationContext();
    }

    @NonNull
    @Override
    public Result doWork() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        Data input = getInputData();
        String title = input.getString(BACKGROUND_NOTIFICATION_TITLE);
        String message = input.getString(BACKGROUND_NOTIFICATION_MSG);
        String channelTitle = input.getString(BACKGROUND_NOTIFICATION_CHANNEL_TITLE);
        String channelDescription = input.getString(BACKGROUND_NOTIFICATION_CHANNEL_DESCRIPTION);
        String intentUri = input.getString(BACKGROUND_NOTIFICATION_INTENT);

        // First reset the workManager flag
        prefs.edit().putBoolean(BACKGROUND_NOTIFICATION_WORK_PENDING, false).apply();

        // Check if we are on Android 10 and background permissions is denied
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                && mContext.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Counts every run that finds background access still missing, whether or not a
            // notification follows.
            myAnalyticEvent.pushEvent(Analytics.Event.BACKGROUND_LOCATION_NOTIFICATION_CHECK, null);

            // Send out the notification
            if (prefs.getBoolean("SHOW_BACKGROUND_LOCATION", true)) {
                Intent intent = BackgroundPermissionUtility.getNotificationIntent();
                // In a new process the static intent is gone; the input keeps a copy of it.
                if (intent == null && intentUri != null) {
                    try {
                        intent = Intent.parseUri(intentUri, 0);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                sendNotification(intent, title, message, channelTitle, channelDescription);
            }
        }

        // Always reports success. The work is never retried, and a new reminder needs another
        // setWorkRequest call.
        return Result.success();
    }

    // Sends out the background location permission notification.
    private void sendNotification(Intent intent, String title, String message, String channelTitle, String channelDescription) {
        // The channel must exist before notify on API 26 and later, or the notification is
        // dropped.
        createNotificationChannel(channelTitle, channelDescription);

        // Set the notification builder
        int flags = PendingIntent.FLAG_MUTABLE;
        // Request code 0 with the same target matches an existing PendingIntent, so a newer
        // intent's extras may not replace the old ones.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, flags);
        // The channel id "Permissions" must equal CHANNEL_ID in createNotificationChannel.
        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(mContext, "Permissions")
                .setSmallIcon(R.drawable.background_location_permission_dialog_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(contentIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);

        // Build notification and issue it
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);

        // Check notification permissions for API 33 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33, POST_NOTIFICATIONS must be granted at runtime. Without it the method
            // returns before notify, and the target-29 flag stays as it was.
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // Push the analytics event
        myAnalyticEvent.pushEvent(Analytics.Event.BACKGROUND_LOCATION_NOTIFICATION_SENT, null);

        // Send the notification
        notificationManager.notify(1, notificationCompat.build());

        // Reset the target 29 notification flag
        prefs.edit().putBoolean(SHARED_PREF_SHOW_TARGET_29_NOTIFICATION, false).apply();
    }

    // Check if permission notification should be sent
    private boolean shouldPermissionsNotificationBeSent() {
        // Not called from doWork.
        M2SdkController sdkController = M2SdkController.getInstance(getApplicationContext());
        return sdkController.shouldPermissionsNotificationBeSent();
    }

    // Create a notification channel for Android 8.0 devices and above
    private void createNotificationChannel(String channelTitle, String channelDescription) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Check notification permissions for API 33 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Without notification permission, no channel is created. sendNotification makes
                // the same check and returns before notify.
                if (ActivityCompat.checkSelfPermission(this.mContext, Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }

            // The caller's channel title and description are used, with the fixed English name
            // when no title is given, and the default importance.
            CharSequence name = channelTitle != null ? channelTitle : "Update Background Location Permission";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String CHANNEL_ID = "Permissions"; // ID of the channel
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(channelDescription);

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
            // Creating a channel with an existing id does not change its importance, so later
            // calls leave the first settings in place.
            notificationManager.createNotificationChannel(channel);
        }
    }

}
