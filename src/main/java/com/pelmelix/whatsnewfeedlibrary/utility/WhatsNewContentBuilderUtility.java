/*
 * Posts the library's three notifications (first-time, new items, reward item), schedules a daily
 * broadcast alarm, and shows a welcome dialog and a survey-reminder dialog. The public
 * notification methods resolve a small icon into the shared static notificationDrawable, pick
 * title and body text and a style by API level, then hand off to buildNotification, which wires a
 * tap to WhatsNewActivity with extras for the kind of notification. The reward and new-item paths
 * read default SharedPreferences, while the dialog paths use the private PREFS_NAME file to show
 * the welcome once and each survey reminder once per survey id. setCheckWhatsNewJob stores a daily
 * check time on first use and registers an inexact repeating alarm aimed at WhatsNewReceiver.
 */
package com.pelmelix.whatsnewfeedlibrary.utility;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.pelmelix.surveysystemlibrary.tnssurvey.TNSSurveyController;
import com.pelmelix.surveysystemlibrary.tnssurvey.TNSSurveyVO;
import com.pelmelix.utilities.FlurryMessageBuilder;
import com.pelmelix.whatsnewfeedlibrary.R;
import com.pelmelix.whatsnewfeedlibrary.activity.WhatsNewActivity;
import com.pelmelix.whatsnewfeedlibrary.model.WhatsNewModel;
import com.pelmelix.whatsnewfeedlibrary.model.WhatsNewRewardItem;
import com.pelmelix.whatsnewfeedlibrary.receiver.WhatsNewReceiver;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class WhatsNewContentBuilderUtility {

    private final static String TAG = WhatsNewContentBuilderUtility.class.getSimpleName();

    /**
     * Shared by all three notification methods; each sends its event name before any preference or
     * timing check, so the event goes out even when no notification is posted.
     */
    private static FlurryMessageBuilder flurryMessageBuilder = new FlurryMessageBuilder();

    /**
     * Each id is both the notify id and the PendingIntent request code, so a new post of one kind
     * replaces the earlier one of that kind. buildNotification compares against the first two to
     * choose extras; the reward id gets none.
     */
    private static final int ID_WHATS_NEW_FIRST_TIME = 200001;
    private static final int ID_WHATS_NEW_NEW_ITEM = 200002;
    private static final int ID_WHATS_NEW_REWARD_ITEM = 200003;

    /**
     * A fixed request code with the same action lets repeated setCheckWhatsNewJob calls resolve to
     * one PendingIntent, so AlarmManager replaces the existing alarm instead of adding another.
     */
    private static final int WHATS_NEW_JOB_REQUEST_CODE = 1000;

    /**
     * Channel used by buildNotification on Android O and above; creating a channel with an id that
     * already exists does not make a second one.
     */
    public static final String ANDROID_CHANNEL_ID = "com.pelmelix.whatsnewfeedlibrary.ANDROID";
    public static final String ANDROID_CHANNEL_NAME = "WHATS NEW ANDROID CHANNEL";

    /**
     * Null means no icon chosen yet; the first notification fills it from launcherIcon. If neither
     * lookup finds ic_launcher it holds 0, and since it is no longer null it is not looked up
     * again for the life of the process.
     */
    public static Integer notificationDrawable;

    /**
     * Calling this before any notification method skips the by-name lookup entirely.
     */
    public static void setNotificationDrawable(int notificationDrawable) {
        WhatsNewContentBuilderUtility.notificationDrawable = notificationDrawable;
    }

    /**
     * The ic_launcher icon, looked up by name among the drawables, then among the mipmaps.
     */
    private static int launcherIcon(Context context) {
        int icon = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
        // getIdentifier returns 0 when no resource has that name and type, which is the signal to
        // try the mipmap folder.
        if (icon == 0) {
            icon = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
        }
        return icon;
    }

    public static void whatsNewFirstTimeNotification(Context context) {
        // The app can register an icon through setNotificationDrawable. Otherwise the ic_launcher
        // icon is looked up by name (launcherIcon).
        if (notificationDrawable == null) {
            notificationDrawable = launcherIcon(context);
        }

        flurryMessageBuilder.sendMessage("setOffNotifWhatsNewFirstTime");

        // Below Android N the plain title and message strings are used; N and above use the _N
        // variants. Both use BigTextStyle.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            buildNotification(
                context,
                ID_WHATS_NEW_FIRST_TIME,
                context.getResources().getString(R.string.whats_new_notification_title),
                context.getResources().getString(R.string.whats_new_notification_message),
                notificationDrawable,
                R.drawable.megaphone,
                new NotificationCompat.BigTextStyle());
        }
        else {
            buildNotification(
                    context,
                    ID_WHATS_NEW_FIRST_TIME,
                    context.getResources().getString(R.string.whats_new_notification_title_N),
                    context.getResources().getString(R.string.whats_new_notification_message_N),
                    notificationDrawable,
                    R.drawable.megaphone,
                    new NotificationCompat.BigTextStyle());
        }
    }

    public static void showWhatsNewRewardNotification(Context context, WhatsNewRewardItem item) {
        flurryMessageBuilder.sendMessage("setOffNotifWhatsNewRewardItem");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both keys carry item.id, so every reward item keeps its own last-shown time and clicked
        // flag; this method only reads the clicked flag.
        String rewardItemLastNotificationDateKey = "rewardItemLastNotificationDate_" + item.id;
        String rewardItemClickedKey = "rewardItemClicked_" + item.id;
        long lastNotificationDate = prefs.getLong(rewardItemLastNotificationDateKey, 0);
        boolean rewardItemClicked = prefs.getBoolean(rewardItemClickedKey, false);
        long currentTime = new Date().getTime();
        long timeSinceLast = currentTime - lastNotificationDate;
        // item.date must be non-null, or getTime throws NullPointerException.
        long timeSinceCreation = currentTime - item.date.getTime();

        Log.i(TAG, "showWhatsNewRewardNotification - " + lastNotificationDate + ", " + timeSinceLast + ", " + timeSinceCreation);

        // A clicked item is never notified again. 172800000 ms is 2 days and 518400000 ms is 6
        // days. For example, last shown 3 days ago (259200000) and created 5 days ago (432000000)
        // posts; created 7 days ago does not. A stored 0 (never shown) posts whatever the item's
        // age.
        if (!rewardItemClicked) {
            // Show if never shown before, or if at least 2 days passed since the last notification
            // and not more than 6 days passed since the item was created
            if (lastNotificationDate == 0 ||
                    (timeSinceLast >= 172800000L && timeSinceCreation <= 518400000L)) {
                if (notificationDrawable == null) {
                    notificationDrawable = launcherIcon(context);
                }

                // Create notification item
                String messageTitle = item.title;
                String messageDescription = item.description;

                // Below N an InboxStyle is passed, otherwise BigTextStyle; either one takes effect
                // only above LOLLIPOP (see buildNotification).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    buildNotification(
                            context,
                            ID_WHATS_NEW_REWARD_ITEM,
                            messageTitle,
                            messageDescription,
                            notificationDrawable,
                            R.drawable.megaphone,
                            new NotificationCompat.InboxStyle());
                } else {
                    buildNotification(
                            context,
                            ID_WHATS_NEW_REWARD_ITEM,
                            messageTitle,
                            messageDescription,
                            notificationDrawable,
                            R.drawable.megaphone,
                            new NotificationCompat.BigTextStyle());
                }

                // Remember when the reward item was last shown
                prefs.edit().putLong(rewardItemLastNotificationDateKey, new Date().getTime()).apply();
            }
        }
    }

    public static void whatsNewNewItemNotification(Context context, int newItemCount, String[] newItemNames) {
        flurryMessageBuilder.sendMessage("setOffNotifWhatsNewNewItems");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (notificationDrawable == null) {
            notificationDrawable = launcherIcon(context);
        }

        // The setting defaults to true, so a missing preference counts as enabled.
        if (prefs.getBoolean(WhatsNewModel.KEY_WHATS_NEW_NOTIFICATIONS, true)) {
            // getQuantityString picks the plural form for newItemCount and fills it in with the
            // same count.
            String title = String.format(context.getResources().getQuantityString(R.plurals.whats_new_notification_new_items_title, newItemCount, newItemCount));

            // Create notification item
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                String newItemArrString = Arrays.toString(newItemNames);
                // Arrays.toString gives "[A, B]" and the substring strips the brackets to "A, B";
                // an empty array gives "[]", which becomes an empty message.
                String message = newItemArrString.substring(1, newItemArrString.length() - 1);
                buildNotification(
                        context,
                        ID_WHATS_NEW_NEW_ITEM,
                        title,
                        message,
                        notificationDrawable,
                        R.drawable.megaphone,
                        new NotificationCompat.InboxStyle());
            } else {
                StringBuilder notificationBodyText = new StringBuilder();
                notificationBodyText.append(context.getResources().getString(R.string.whats_new_notification_new_items_message));
                // Builds the message string followed by one name per line, e.g. {"A","B"} gives
                // "message\nA\nB". With no names the text is the message alone, with no trailing
                // newline.
                if (newItemNames.length > 0) {
                    notificationBodyText.append("\n");
                }
                for (int i = 0; i < newItemNames.length; i++) {
                    if (i != 0) {
                        notificationBodyText.append("\n");
                    }
                    String newItemName = newItemNames[i];
                    notificationBodyText.append(newItemName);
                }
                buildNotification(
                        context,
                        ID_WHATS_NEW_NEW_ITEM,
                        title,
                        notificationBodyText.toString(),
                        notificationDrawable,
                        R.drawable.megaphone,
                        new NotificationCompat.BigTextStyle());
            }
        }
    }

    private static void buildNotification(Context context, int notificationId, String title, String message, int icon, int largeIcon, NotificationCompat.Style style) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, WhatsNewActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing WhatsNewActivity instead of stacking a new
        // one; NEW_TASK is needed because the launch does not come from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Extras tell WhatsNewActivity which notification opened it; a reward notification opens
        // it with no flag.
        if (notificationId == ID_WHATS_NEW_FIRST_TIME) {
            intent.putExtra(WhatsNewActivity.BUNDLE_FLAG_FROM_NOTIF_FIRST_TIME, true);
        }
        else if (notificationId == ID_WHATS_NEW_NEW_ITEM) {
            intent.putExtra(WhatsNewActivity.BUNDLE_FLAG_FROM_NOTIF_NEW_ITEMS, true);
        }

        // The notification id is the request code, so each kind of notification keeps its own
        // PendingIntent and extras; FLAG_UPDATE_CURRENT refreshes those of the same kind.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // On O and above a notification must name an existing channel, so the channel is
            // created on every post before building.
            NotificationChannel notificationChannel = new NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ANDROID_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)

                .setSmallIcon(icon)

                .setLargeIcon(((BitmapDrawable)context.getResources().getDrawable(largeIcon)).getBitmap())

                .setAutoCancel(true)

                .setContentIntent(pendingIntent)

                .setTicker(title)

                .setDefaults(Notification.DEFAULT_ALL);

        // setDefaults replaces the earlier value, so below JELLY_BEAN_MR1 only sound and lights
        // are used and vibration is dropped.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        }

        // At API 22 and above the expanded style is applied; older devices show only the title and
        // content text.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            builder.setStyle(style);
        }

        Notification notification = builder.build();

        notificationManager.notify(notificationId, notification);
    }

    public static void setCheckWhatsNewJob(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        long checkTime = prefs.getLong(WhatsNewModel.KEY_CHECK_WHATS_NEW_TIME, 0);
        // First call only: keeps today's date and the current minutes and seconds, and sets the
        // hour to Math.round(random * 5), giving 0 to 5. Hours 0 and 5 come up half as often as 1
        // to 4; for example 0.37 gives 1.85, rounded to hour 2.
        if (checkTime == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, (int)Math.round(Math.random() * 5));

            // Store the daily time to check for new items
            prefs.edit().putLong(WhatsNewModel.KEY_CHECK_WHATS_NEW_TIME, calendar.getTimeInMillis()).apply();

            // Later calls reuse this stored instant, so the check time of day stays the same
            // across launches.
            checkTime = calendar.getTimeInMillis();
        }

        // Schedule a daily alarm to check whats new items for new item notifications
        Intent intent = new Intent(context, WhatsNewReceiver.class);
        intent.setAction(WhatsNewReceiver.ACTION_CHECK_WHATS_NEW);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, WHATS_NEW_JOB_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake a sleeping device, and inexact repeating lets the system shift the
        // daily firing to batch it with other alarms.
        mAlarmManager.setInexactRepeating(AlarmManager.RTC, checkTime, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Private file kept apart from the default preferences. Reminder keys are the prefix plus a
     * survey_id, e.g. "survey_reminder:42", which clearSurveyReminders matches by prefix.
     */
    private static final String PREFS_NAME = "com.pelmelix.whatsnew";
    private static final String PREF_SHOWN_FIRST_TIME_SCREEN = "shown_first_time_screen";
    private static final String PREF_SURVEY_REMINDER = "survey_reminder:";
    public static void createWhatsNewFirstTimePopUp(final Context mContext) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.ThemeDialog));

        LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout's root parameters are not applied; the lint
        // warning is suppressed for this.
        @SuppressLint("InflateParams") final View dialogView = layoutInflater.inflate(R.layout.whats_new_welcome_screen, null);

        // The layout must contain closeButton, or the listener setup below throws
        // NullPointerException.
        View closeButton = dialogView.findViewById(R.id.closeButton);

        dialog.setView(dialogView);

        final TNSSurveyController surveyController = TNSSurveyController.getInstance(mContext);
        // Only the first survey is offered. If it exists and is not taken, Start survey is the
        // positive button; if it is taken or null, no positive button is set and the close button
        // is the only way to dismiss. OK appears only when the list is null or empty.
        if (surveyController.getSurveys() != null && surveyController.getSurveys().size() > 0) {
            final TNSSurveyVO survey = surveyController.getSurveys().get(0);
            if (survey != null && !survey.taken) {
                // Show survey
                dialog.setPositiveButton(R.string.start_survey, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        surveyController.showSurvey(mContext, survey);
                    }
                });
            }
        }
        else {
            // Show OK button
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        }

        // The dialog is created before wiring closeButton because that listener needs the
        // AlertDialog instance to dismiss it.
        final AlertDialog alertDialog = dialog.create();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    public static void showWhatsNewFirstTimePopUp(Context context) {
        // Show pop up on first launch
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (!sharedPreferences.getBoolean(PREF_SHOWN_FIRST_TIME_SCREEN, false)) {
            createWhatsNewFirstTimePopUp(context);
            // Marked shown right after show() is called, whether or not the user interacts, so the
            // pop-up appears at most once until clearSurveyReminders removes the flag.
            sharedPreferences.edit().putBoolean(PREF_SHOWN_FIRST_TIME_SCREEN, true).apply();
        }
    }

    public static void createWhatsNewSurveyReminder(final Context mContext) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.ThemeDialog));

        LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") final View dialogView = layoutInflater.inflate(R.layout.survey_reminder_screen, null);

        dialog.setView(dialogView);

        // Show Not Now button
        dialog.setPositiveButton(R.string.not_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        final TNSSurveyController surveyController = TNSSurveyController.getInstance(mContext);
        if (surveyController.getSurveys() != null && surveyController.getSurveys().size() > 0) {
            final TNSSurveyVO survey = surveyController.getSurveys().get(0);
            if (survey != null && !survey.taken) {
                // Show survey
                dialog.setNegativeButton(R.string.start_survey, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        surveyController.showSurvey(mContext, survey);
                    }
                });
            }
        }

        dialog.create().show();
    }

    public static void showWhatsNewSurveyReminder(Context context) {
        List<TNSSurveyVO> surveys = TNSSurveyController.getInstance(context).getSurveys();
        if (surveys != null && surveys.size() > 0) {
            TNSSurveyVO survey = surveys.get(0);

            // Only an untaken first survey triggers a reminder, and its survey_id keys the flag,
            // so a new survey gets its own one-time reminder.
            if (!survey.taken) {
                // Show the reminder once per survey
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

                if (!sharedPreferences.getBoolean(PREF_SURVEY_REMINDER + survey.survey_id, false)) {
                    createWhatsNewSurveyReminder(context);
                    sharedPreferences.edit().putBoolean(PREF_SURVEY_REMINDER + survey.survey_id, true).apply();
                }
            }
        }
    }

    public static void clearSurveyReminders(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // getAll gives a snapshot to iterate while removals are queued on one editor and committed
        // together by apply.
        Map<String, ?> preferences = sharedPreferences.getAll();

        SharedPreferences.Editor editor = sharedPreferences.edit();

        for (Map.Entry<String, ?> entry : preferences.entrySet()) {
            // Removes every reminder flag and the first-time flag, so both dialogs can appear
            // again on their next check.
            if (entry.getKey().startsWith(PREF_SURVEY_REMINDER) || entry.getKey().startsWith(PREF_SHOWN_FIRST_TIME_SCREEN)) {
                editor.remove(entry.getKey());
            }
        }

        editor.apply();
    }
}
