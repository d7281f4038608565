/*
 * Builds and removes the app's notifications and creates their channels. The persistent moon
 * rise/set notification goes to DEFAULT_CHANNEL_ID under a fixed id, so each update replaces the
 * last and removeNotification with that id takes it down; alert notifications built in
 * MoonPhaseAlertsUtility use ALERT_CHANNEL_ID. On Android 8 and later a channel must be created
 * before anything is posted to it. checkNotificationAccepted reports whether the user lets the app
 * show notifications.
 */
package com.dorvovex.moon.utility;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dorvovex.moon.free.MoonPhases;
import com.dorvovex.moon.free.MoonUtil;
import com.dorvovex.moon.free.R;
import com.dorvovex.moon.widget.vo.MoonInfoVO;

/**
 * Utility class for creating notifications.
 */
public class NotificationUtil {
    public static final String ALERT_CHANNEL_ID = "alert_channel_id";

    private static final String DEFAULT_CHANNEL_ID = "default_channel";
    private static final String CLEVERTAP_CHANNEL_ID = "clevertap_channel_id";

    /**
     * Posting again under this id updates the shown rise/set notification in place.
     */
    public static final int NOTIFICATION_ID_MOON_RISE_SET = 1000;

    /**
     * Remove a notification.
     */
    public static void removeNotification(Context context, int id) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Cancelling an id with nothing shown does nothing.
        notificationManager.cancel(id);
    }

    /**
     * Create the persistent notification for the moon rise/set information.
     */
    public static void updateMoonRiseSetNotification(Context context, MoonInfoVO vo) {
        //Create new intent for the notification when clicked.
        Intent intentNotification = new Intent(context, MoonPhases.class);
        // CLEAR_TASK with NEW_TASK drops the app's existing task and starts MoonPhases fresh when
        // the notification is tapped.
        intentNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pi = PendingIntent.getActivity(context, 0, intentNotification, PendingIntent.FLAG_IMMUTABLE);

        // Both layouts get the same data: viewBase is the collapsed view and viewBig the expanded
        // one; MoonUtil.getImage is called once for each.
        RemoteViews viewBig = new RemoteViews(context.getPackageName(), R.layout.view_moon_rise_set_notification_2);
        viewBig.setImageViewBitmap(R.id.img_moon_phase, MoonUtil.getImage(context));
        viewBig.setTextViewText(R.id.tv_moon_set, vo.setTimeStr);
        viewBig.setTextViewText(R.id.tv_moon_rise, vo.riseTimeStr);
        viewBig.setTextViewText(R.id.tv_moon_phase, vo.moonPhase);

        RemoteViews viewBase = new RemoteViews(context.getPackageName(), R.layout.view_moon_rise_set_notification_compat);
        viewBase.setImageViewBitmap(R.id.img_moon_phase, MoonUtil.getImage(context));
        viewBase.setTextViewText(R.id.tv_moon_set, vo.setTimeStr);
        viewBase.setTextViewText(R.id.tv_moon_rise, vo.riseTimeStr);
        viewBase.setTextViewText(R.id.tv_moon_phase, vo.moonPhase);

        // The int cast drops the fraction toward zero: 123.9 shows as 123 and -4.7 as -4.
        String textAzimuth = String.format(context.getResources().getString(R.string.moon_direction), "" + (int)vo.azimuth);
        viewBig.setTextViewText(R.id.tv_azimuth, textAzimuth);
        viewBase.setTextViewText(R.id.tv_azimuth, textAzimuth);

        String textAltitude = String.format(context.getResources().getString(R.string.altitude), "" + (int)vo.altitude);
        viewBig.setTextViewText(R.id.tv_altitude, textAltitude);
        viewBase.setTextViewText(R.id.tv_altitude, textAltitude);

        // Ongoing, so the user cannot swipe it away, and autoCancel false keeps it after a tap.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_crescent)
            .setCustomContentView(viewBase)
            .setCustomBigContentView(viewBig)
            .setContentIntent(pi)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .setAutoCancel(false)
        ;

        // No default sound, vibration or lights.
        builder.setDefaults(0);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(NOTIFICATION_ID_MOON_RISE_SET, builder.build());
    }

    /**
     * Create the notification channel for the moon rise/set notification.
     */
    public static void createRiseSetNotificationChannel(Context context) {
        // Channels exist only from Android 8 (API 26); earlier versions need none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        // Low importance shows it without sound; creating a channel whose id already exists keeps
        // its importance and takes only the new name.
        NotificationChannel channel = new NotificationChannel(
            DEFAULT_CHANNEL_ID,
            context.getString(R.string.moon_rise_set),
            NotificationManager.IMPORTANCE_LOW);

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Create the notification channel for the alert notifications.
     */
    public static void createAlertNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        // Default importance lets alerts make sound, unlike the low rise/set channel.
        NotificationChannel channel = new NotificationChannel(
            ALERT_CHANNEL_ID,
            context.getString(R.string.alerts),
            NotificationManager.IMPORTANCE_DEFAULT);

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    public static void createPushNotificationChannel(Context context) {
    }

    /**
     * Check if the user has allowed notifications for the app.
     */
    public static boolean checkNotificationAccepted(Context context) {
        // From Android 13 the runtime POST_NOTIFICATIONS permission decides; before that, the
        // app's notification switch in system settings does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.checkSelfPermission(
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        } else
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
