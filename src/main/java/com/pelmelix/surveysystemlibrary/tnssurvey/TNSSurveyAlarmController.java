package com.pelmelix.surveysystemlibrary.tnssurvey;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.pelmelix.utilities.FlurryMessageBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Receives the daily alarm broadcast and posts survey reminder notifications.
 */
public class TNSSurveyAlarmController extends BroadcastReceiver {
    // For debug logging
    private static String TAG = TNSSurveyAlarmController.class.getSimpleName();

    // Keys used for setting the alarmmanager alarms
    public static final String ALARM_ID_FLAG = "ALARM_ID_FLAG";
    public static final String SURVEY_CHECK_ACTION = "com.pelmelix.surveysystemlibrary.tnssurvey.SURVEY_CHECK_ACTION";

    // The notification channel ID for improved handling of notifications in api level 26
    public static final String ANDROID_CHANNEL_ID = "com.pelmelix.surveysystemlibrary.ANDROID";
    public static final String ANDROID_CHANNEL_NAME = "SURVEY ANDROID CHANNEL";

    // The time in ms in one day
    public static final long DAY_IN_MILLISECONDS = 86400000;

    // The singleton instance
    private static TNSSurveyAlarmController _instance = null;

    // The Alarm Manager used internally
    private AlarmManager alarmManager;

    // The identifier for the recurring alarm
    private final int dailySurveyAlarmId = 8794631;

    // The default delay for reposting the reminder notification
    public long postNotificationDelayTime = DAY_IN_MILLISECONDS * 5;

    // Notification title
    public String notificationTitle;

    // Notification message
    public String notificationMessage;

    // Reference used with  Picasso library to download the notification icon bitmap
    private Target loadBmpTarget;

    /**
     * Singleton instance accessor
     * @return
     */
    public static TNSSurveyAlarmController getInstance() {

        // Not synchronized; concurrent first calls may each build an instance. A failed
        // construction leaves null to be returned.
        if (_instance == null) {
            try {
                _instance = new TNSSurveyAlarmController();
            } catch (Exception ex) {

                // for debug remove for production
                ex.printStackTrace();
            }
        }

        return _instance;
    }

    /**
     * Constructor; the first instance created becomes the singleton instance
     */
    public TNSSurveyAlarmController() {
        // The first constructed instance wins, including one built by the system for a broadcast.
        if (_instance == null) {
            _instance = this;
        }

        // for debug
        Log.i(TAG, "this      = " + toString());
        Log.i(TAG, "_instance = " + _instance.toString());

    }

    /**
     * This forces the creation of the alarm if it already existed.
     * This will force the daily alarm to be set to 6:00 pm.
     *
     */
    public void createAlarm(Context context) {
        // Remove an alarm if there is an existing one.
        this.removeAlarm(context);

        // Set the time for the alarm trigger
        Calendar calendar = Calendar.getInstance();
        // Built from today's date at 18:00:00; milliseconds are kept from getInstance, so the time
        // is not exact to the second.
        Calendar setAlarmTime = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        setAlarmTime.set(year, month, day, 18, 0, 0);

        // Get times for alarm
        long timeCurrent = calendar.getTimeInMillis();
        long setAlarmTimeMillis = setAlarmTime.getTimeInMillis();
        // Set first trigger millis to one day of millis whenever the task is set after the alarm.
        long alarmFirstTriggerTime = 0;
        // Example: at 20:00 the offset is -2h + 24h = 22h, so the first trigger is 18:00 tomorrow.
        if(setAlarmTimeMillis > timeCurrent) {
            alarmFirstTriggerTime = setAlarmTimeMillis - timeCurrent;
        } else {
            alarmFirstTriggerTime = (setAlarmTimeMillis - timeCurrent) + DAY_IN_MILLISECONDS;
        }

        // Set the alarm
        PendingIntent pendingIntent = getPendingIntent(context);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // RTC does not wake the device; a missed trigger is delivered on next wake.
        alarmManager.setRepeating(AlarmManager.RTC, (timeCurrent+alarmFirstTriggerTime), DAY_IN_MILLISECONDS, pendingIntent);

    }

    /**
     * The same request code, action and extra are used for create and remove, so cancel matches
     * the alarm that was set.
     */
    private PendingIntent getPendingIntent(Context context){
        // Create intent for alarm
        Intent alarmIntent = new Intent(context, TNSSurveyAlarmController.class);
        alarmIntent.putExtra(ALARM_ID_FLAG, dailySurveyAlarmId);
        alarmIntent.setAction(SURVEY_CHECK_ACTION);

        // Create pending intent for alarm
        return PendingIntent.getBroadcast(context, dailySurveyAlarmId, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    public void removeAlarm(Context context) {
        // Create pending intent for alarm
        PendingIntent pendingIntent = getPendingIntent(context);
        // Cancel the alarm
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * This will fire the alarm task for this application.
     *
     */
    private void fireAlarm(Context context, Intent intent) {
        // Boot broadcasts are ignored, so alarms are not re-armed or fired after a reboot here.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            return;
        }

        fireAlarmTask(context);
    }

    /**
     *  This will actually fire the alarm task.
     *
     */
    private void fireAlarmTask(Context context) {
        // Get the singleton survey controller
        TNSSurveyController surveyController = TNSSurveyController.getInstance(context);

        // Post a reminder notification for each known survey
        List<TNSSurveyVO> surveys = surveyController.getSurveys();
        // One pass posts at most one notification per survey, subject to the limits in
        // postNotification.
        if(surveys != null) {
            for(TNSSurveyVO survey : surveys) {
                postNotification(context, survey);
            }
        }
    }

    /**
     * Posts a reminder notification for the survey if it is due and returns the notification count.
     *
     * @param context
     */
    public int postNotification(Context context, TNSSurveyVO survey) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Count and last-post time are stored per survey id, so each survey is rate limited on its
        // own.
        String reminderCountKey = "reminderNotificationCountFor_" + survey.id;
        String dateOldNotificationKey = "reminderNotificationDateFor_" + survey.id;
        int currentNotificationCount = settings.getInt(reminderCountKey, 0);
        // A missing date reads as 0, so the first reminder always passes the delay check.
        Date dateOldNotification = new Date(settings.getLong(dateOldNotificationKey, 0));
        Date dateCurrentNotification = new Date();

        int maxNotificationCount = 3;
        // Delay grows with the count: 0, 2 and 4 days before the 1st, 2nd and 3rd reminder.
        postNotificationDelayTime = (DAY_IN_MILLISECONDS * 2) * currentNotificationCount;

        // For survey ids 31 to 34, from the 3rd reminder on, up to 5 are allowed with a flat 2-day
        // gap.
        if(currentNotificationCount >= 2 && (31 == survey.survey_id
                                            || 32 == survey.survey_id
                                            || 33 == survey.survey_id
                                            || 34 == survey.survey_id)) {
            // following id's indicate notifications for other languages and allow for additional notifications
            maxNotificationCount = 5;
            postNotificationDelayTime = DAY_IN_MILLISECONDS * 2;
        }

        // if we haven't reached max notification delivery count and the most recent notification was
        // posted X (some number of) days ago such that we wait several days between each (X + 1)th notification delivery.
        if(survey.taken == false && currentNotificationCount < maxNotificationCount
                && (dateCurrentNotification.getTime() - dateOldNotification.getTime()) >= postNotificationDelayTime) {
            // increment notification count
            currentNotificationCount++;

            FlurryMessageBuilder flurry = new FlurryMessageBuilder();
            // The count sent is the one about to be posted, after the increment.
            flurry.sendMessage("postSurveyNotification", "survey_id", survey.id, "notificationCount", Integer.toString(currentNotificationCount));

            Intent notificationIntent = new Intent(context, TNSSurveyActivity.class);
            notificationIntent.putExtra("id", survey.id);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );

            // Get the pending intent for the notification; its request code is the survey's, so
            // each survey's reminder keeps its own extras
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, survey.id.hashCode(), notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            // Create the text variables for the notification itself
            String messageString;
            String contentTitle;

            // Title comes from the notification title, then a non-empty survey title, then the
            // controller default.
            if(survey.notificationTitle != null){
                contentTitle = survey.notificationTitle;
            } else if(survey.survey_title !=null && !survey.survey_title.equalsIgnoreCase("")){
                contentTitle = survey.survey_title;
            } else {
                contentTitle = notificationTitle;
            }

            if(survey.notificationMessage != null){
                messageString = survey.notificationMessage;
            } else if(survey.survey_message !=null && !survey.survey_message.equalsIgnoreCase("")){
                messageString = survey.survey_message;
            } else {
                messageString = notificationMessage;
            }

            // if this is a 4th notification or greater and this is one of the translated surveys
            if(currentNotificationCount > 3 && (31 == survey.survey_id
                    || 32 == survey.survey_id || 33 == survey.survey_id
                    || 34 == survey.survey_id)) {
                // Add a language indicator onto the front of the survey title,
                // e.g. "Fest" instead of just "Survey"
                switch(survey.survey_id) {
                    case 31:
                        contentTitle = "Fixed: " + contentTitle;
                        break;
                    case 32:
                        contentTitle = "Fest: " + contentTitle;
                        break;
                    case 33:
                        contentTitle = "Fijo: " + contentTitle;
                        break;
                    case 34:
                        contentTitle = "Fisso: " + contentTitle;
                        break;
                }
            }

            // Create the notification manager and check to see if a channel has been created
            // for OS version Oreo or later
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist from API 26; creating an existing channel again is harmless.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The id of the channel.
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, importance);
                notificationManager.createNotificationChannel(mChannel);
            }


            // Build the notification
            Notification notificationAPI = new NotificationCompat.Builder(context, ANDROID_CHANNEL_ID)
                    .setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(Html.fromHtml(messageString)))
                    .setContentTitle(Html.fromHtml(contentTitle))
                    .setContentText(Html.fromHtml(messageString))
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setLargeIcon(survey.notificationBmp)
                    .setAutoCancel(true)
                    .setContentIntent(pendingNotificationIntent)
                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
                    .build();

            // Send the notification, tagged with the survey id so each survey keeps its own
            notificationManager.notify(survey.id, dailySurveyAlarmId, notificationAPI);

            // Saved only after posting, so a skipped pass leaves count and date unchanged.
            settings.edit().putInt(reminderCountKey, currentNotificationCount).putLong(dateOldNotificationKey, dateCurrentNotification.getTime()).apply();

        }

        return currentNotificationCount;
    }


    /**
     * This method uses Picasso to load in the notification icon bitmap asynchronously.
     * @param context
     * @param survey
     */
    public void loadBitmap(final Context context, final TNSSurveyVO survey) {

        // Only one load is tracked at a time; a second call while one is pending reuses the target
        // bound to the first survey.
        if (loadBmpTarget == null) {
            loadBmpTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Posting still runs the due checks, so a loaded bitmap does not force a
                    // notification.
                    survey.notificationBmp = bitmap;
                    TNSSurveyAlarmController.this.postNotification(context, survey);
                    TNSSurveyAlarmController.this.loadBmpTarget = null;
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    TNSSurveyAlarmController.this.loadBmpTarget = null;
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
        }

        // Picasso keeps targets weakly, so the field holds it until a callback clears it.
        Picasso.get().load(survey.notificationIconUrl).into(loadBmpTarget);
    }




    /**
     * This is details for handling the receiver events from the alarm or boot completed.
     *
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Check for NULL and ignore an invalid intent
        if (intent == null || intent.getAction() == null || intent.getAction().equalsIgnoreCase("")) {
            return;
        }

        fireAlarm(context, intent);
    }
}
