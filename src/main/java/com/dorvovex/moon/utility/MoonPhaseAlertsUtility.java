/*
 * Keeps the user's stored alerts tied to a single pending AlarmManager wakeup and turns one alert
 * into a notification. One shared instance loads key lists and matching label lists from
 * resources. getMoonPhaseType and getTypeString classify a stored type key against the key lists,
 * and getNextMoonPhaseTime turns a key into its next event time. updateMoonPhaseAlertsAlarm walks
 * the active AlertsDB rows, deletes past one-time alerts, stores new times for past recurring
 * ones, and sets a broadcast to AlarmReceiver at the earliest coming reminder, carrying that
 * alert's id. setNotification reads one alert by id and posts it through getNotificationAlert.
 */
package com.dorvovex.moon.utility;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dorvovex.moon.free.DatabaseHelper;
import com.dorvovex.moon.free.Eclipse;
import com.dorvovex.moon.free.MoonPhases;
import com.dorvovex.moon.free.Mooninfo;
import com.dorvovex.moon.free.R;
import com.dorvovex.moon.receiver.AlarmReceiver;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MoonPhaseAlertsUtility {
    /**
     * Stored alert types are matched case-insensitively against the key lists (moonPhaseArray,
     * farmersArray, astrologyArray); each ...NameArray holds the label shown at the same index, so
     * both lists of a pair must keep the same order and at least the same length.
     */
    public ArrayList<String> moonPhaseArray, moonPhaseNameArray, farmersArray, farmersNameArray, astrologyArray, astrologyNameArray;
    /**
     * Language codes that the label lists and dateFormat were last loaded for; a different current
     * default language makes getTypeString or getTimeString reload.
     */
    public String typeLocale, dateLocale;
    DateFormat dateFormat;

    Context context;
    /**
     * Trigger time of the alarm set last, 0 before any; an equal new time makes
     * updateMoonPhaseAlertsAlarm return without touching AlarmManager.
     */
    long nextTime = 0;
    /**
     * Kept so the alarm can be cancelled before a new one is set; null in a fresh instance, though
     * AlarmManager.set with an equal PendingIntent replaces a pending alarm anyway, since extras
     * do not count for equality.
     */
    PendingIntent nextNotification = null;

    private DatabaseHelper databaseHelper;
    private AlertsDB alertsDb;
    AlarmManager alarmManager;
    /**
     * Calendar.MONTH value (0 for January) for the farmersArray entry at the same index.
     */
    int[] farmersArrayPos;

    /**
     * setNotification posts every alert under NOTIFICATION_ALERT_MOON_PHASE, so a new alert
     * replaces one still on screen.
     */
    private static final int NOTIFICATION_ALERT_MOON_PHASE = 11011;
    private static final int NOTIFICATION_ALERT_SPECIFIC_DATE = 11012;
    private static final int NOTIFICATION_ALERT_FARMERS_CALENDAR = 11013;
    private static final int NOTIFICATION_ALERT_ASTROLOGY = 11014;

    private NotificationManager nm;
    private static MoonPhaseAlertsUtility _instance = null;

    /**
     * Loads the name lists from resources. Index i in each key array
     * lines up with index i in its matching menu-item array and in farmers_almanac_pos.
     */
    public MoonPhaseAlertsUtility(Context context) throws Exception {
        if (_instance != null)
            throw new Exception("This is a singleton. Only one instance should be created.");
        _instance = this;

        this.context = context;
        this.nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.databaseHelper = new DatabaseHelper(context);
        this.alertsDb = new AlertsDB(context);
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        this.farmersArrayPos = context.getResources().getIntArray(R.array.farmers_almanac_pos);
        this.moonPhaseArray = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.moon_phases)));
        this.moonPhaseNameArray = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.moon_phases_menu_items)));
        this.farmersArray = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.farmers_almanac)));
        this.farmersNameArray = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.farmers_almanac_menu_items)));
        this.astrologyArray = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.astrology)));
        this.astrologyNameArray = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.astrology_menu_items)));

        this.typeLocale = Locale.getDefault().getLanguage();
        this.dateLocale = Locale.getDefault().getLanguage();
        // Weekday, then the device's long date pattern, then 12-hour time: a long pattern of "MMMM
        // d, y" gives "E, MMMM d, y hh:mm a".
        String pattern = "E, " + ((SimpleDateFormat) android.text.format.DateFormat.getLongDateFormat(context)).toPattern() + " hh:mm a";
        dateFormat = new SimpleDateFormat(pattern);

        // No alarm is planned here: AlarmReceiver may be what creates the instance, and planning
        // first would move or delete the alert that has just come due before it is shown. The
        // callers plan the alarm themselves.
    }

    /**
     * Creates the instance on the first call and returns it after that; later calls ignore their
     * context argument. There is no locking around the null check.
     */
    public static MoonPhaseAlertsUtility getInstance(Context context) {
        if (_instance == null) {
            try {
                _instance = new MoonPhaseAlertsUtility(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return _instance;
    }

    /**
     * Returns the user-facing label for a stored key: moon phase, farmer's calendar and astrology
     * lists are searched in that order and the first match gives the label at its index. Returns
     * "" when nothing matches, including the empty key of specific-date alerts.
     */
    public String getTypeString(String name) {
        // Only the label lists are reloaded; the key lists stay as first loaded, so stored keys
        // keep matching.
        if (!this.typeLocale.equals(Locale.getDefault().getLanguage())) {
            this.typeLocale = Locale.getDefault().getLanguage();
            this.moonPhaseNameArray = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.moon_phases_menu_items)));
            this.farmersNameArray = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.farmers_almanac_menu_items)));
            this.astrologyNameArray = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.astrology_menu_items)));
        }

        for (int i = 0; i < this.moonPhaseArray.size(); i++) {
            if (name.equalsIgnoreCase(this.moonPhaseArray.get(i)))
                return this.moonPhaseNameArray.get(i);
        }

        for (int i = 0; i < this.farmersArray.size(); i++) {
            if (name.equalsIgnoreCase(this.farmersArray.get(i)))
                return this.farmersNameArray.get(i);
        }

        for (int i = 0; i < this.astrologyArray.size(); i++) {
            if (name.equalsIgnoreCase(this.astrologyArray.get(i)))
                return this.astrologyNameArray.get(i);
        }

        return "";
    }

    /**
     * Formats epoch milliseconds in the default time zone.
     */
    public String getTimeString(long time) {
        // Recreate date format if locale updated
        if (!this.dateLocale.equals(Locale.getDefault().getLanguage())) {
            this.dateLocale = Locale.getDefault().getLanguage();
            String pattern = "E, " + ((SimpleDateFormat) android.text.format.DateFormat.getLongDateFormat(context)).toPattern() + " hh:mm a";
            this.dateFormat = new SimpleDateFormat(pattern);
        }

        GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
        calendar.setTimeInMillis(time);
        Date date = calendar.getTime();
        return dateFormat.format(date);
    }

    /**
     * Finds, across all active alerts, the earliest future moment at which an alert or one of its
     * reminders is due and sets one wakeup for it; along the way past alerts are deleted or moved
     * on, which keeps stored times current.
     */
    public void updateMoonPhaseAlertsAlarm() {
        // Get next time of moon phase alert
        long nextAlarmTime = Long.MAX_VALUE;
        int nextAlertId = -1;
        Cursor c = alertsDb.getActiveAlerts();
        if (c != null) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);

                long time = c.getLong(AlertsDB.INDEX_TIME);
                if (time < System.currentTimeMillis()) {
                    // Type 4 (empty key) is a one-time specific-date alert with no next
                    // occurrence.
                    if (getMoonPhaseType(c.getString(AlertsDB.INDEX_TYPE)) == 4) {
                        // Delete expired one-time alerts
                        alertsDb.deleteAlert(c.getInt(AlertsDB.INDEX_ID));
                        continue;
                    } else {
                        // Update time to next occurrence of the event
                        time = getNextMoonPhaseTime(c.getString(AlertsDB.INDEX_TYPE));
                        alertsDb.setTime(c.getInt(AlertsDB.INDEX_ID), time);
                    }
                }

                // Get earliest time (largest options notification)
                long optionTime = 0;
                // Offsets are subtracted from the event time, and the largest one still ahead of
                // now gives the earliest coming reminder. For an event in 3 hours with reminders
                // of 1 hour and 1 day, the 1-day moment is past, so optionTime is 1 hour and the
                // alarm falls 2 hours from now. With no reminder ahead, optionTime stays 0 and the
                // event time itself is used.
                ArrayList<Long> options = AlertsDB.convertStringToArray(c.getString(AlertsDB.INDEX_REMINDERS));
                for (long option : options) {
                    if (System.currentTimeMillis() < time - option) {
                        optionTime = Math.max(optionTime, option);
                    }
                }

                // Test if time is more recent
                if (System.currentTimeMillis() < time - optionTime && time - optionTime < nextAlarmTime) {
                    // The strict comparison keeps the earliest candidate; on a tie the alert
                    // visited first wins.
                    nextAlarmTime = time - optionTime;
                    nextAlertId = c.getInt(AlertsDB.INDEX_ID);
                }
            }
            c.close();
        }

        // Exit if alarm should not update
        if (nextTime == nextAlarmTime || nextAlarmTime == Long.MAX_VALUE || nextAlertId == -1)
            return;

        // Start alarm
        if (nextNotification != null) {
            alarmManager.cancel(nextNotification);
        }
        // Reached only with a new, different time; when no candidate was found the method returned
        // above and any earlier alarm stays in place.
        nextTime = nextAlarmTime;

        // Build intent to start alarm
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("id", nextAlertId);
        // Request code 0 and the same Intent give the same PendingIntent on every call;
        // FLAG_UPDATE_CURRENT swaps in the new id extra.
        nextNotification = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; on newer Android versions set is
        // inexact, so delivery can come somewhat after nextTime.
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, nextNotification);
    }

    /**
     * Returns 1 for a moon phase, 2 for a farmer's calendar event, 3 for an astrology event,
     * 4 for an empty name (specific date) and 0 if the name is unknown.
     */
    public int getMoonPhaseType(String name) {
        // A null name throws NullPointerException here, as it does in getTypeString.
        if (name.equalsIgnoreCase("")) {
            return 4;
        }

        // Same list order as getTypeString, so a key found in two lists takes the first list's
        // type.
        for (int i = 0; i < this.moonPhaseArray.size(); i++) {
            if (name.equalsIgnoreCase(this.moonPhaseArray.get(i)))
                return 1;
        }

        for (int i = 0; i < this.farmersArray.size(); i++) {
            if (name.equalsIgnoreCase(this.farmersArray.get(i)))
                return 2;
        }

        for (int i = 0; i < this.astrologyArray.size(); i++) {
            if (name.equalsIgnoreCase(this.astrologyArray.get(i)))
                return 3;
        }

        return 0;
    }

    /**
     * Returns epoch milliseconds of the next event for a key, or -1 for an unknown key, the empty
     * specific-date key, or a moon phase position with no case below.
     */
    public long getNextMoonPhaseTime(String name) {
        int type = getMoonPhaseType(name);
        // Moon phase
        if (type == 1) {
            for (int i = 0; i < this.moonPhaseArray.size(); i++) {
                if (name.equalsIgnoreCase(this.moonPhaseArray.get(i))) {
                    // From now, not from midnight: an event earlier today is already past, and
                    // returning it would leave the alert without a next alarm
                    GregorianCalendar date = new GregorianCalendar();

                    // Cases follow the key's position in the moon_phases array, so reordering that
                    // array changes which calculation a key gets.
                    switch(i) {
                        case 0: // New Moon
                            date = Mooninfo.phasehunt(date, 8);
                            return date.getTimeInMillis();

                        case 1: // First Quarter
                            date = Mooninfo.phasehunt(date, 2);
                            return date.getTimeInMillis();

                        case 2: // Full Moon
                            date = Mooninfo.phasehunt(date, 4);
                            return date.getTimeInMillis();

                        case 3: // Last Quarter
                            date = Mooninfo.phasehunt(date, 6);
                            return date.getTimeInMillis();

                        case 4: // Eclipse
                            Eclipse eclipse = new Eclipse(new DatabaseHelper(context).getReadableDatabase());
                            GregorianCalendar nextEclipse = eclipse.getNextEclipse(date);
                            if (nextEclipse == null) {
                                // With no next eclipse, a time two days ago is returned; being
                                // past, it leaves the alert without an alarm.
                                date.add(Calendar.DAY_OF_YEAR, -2);
                                return date.getTimeInMillis();
                            }
                            return nextEclipse.getTimeInMillis();

                        case 5: // Eclipse
                            Eclipse eclipse2 = new Eclipse(new DatabaseHelper(context).getReadableDatabase());
                            GregorianCalendar nextEclipse2 = eclipse2.getNextEclipse(date);
                            if (nextEclipse2 == null) {
                                date.add(Calendar.DAY_OF_YEAR, -2);
                                return date.getTimeInMillis();
                            }
                            return nextEclipse2.getTimeInMillis();

                        case 6: // Second full moon within one month
                            // Starts from the last day of the previous month. It then walks full
                            // moon after full moon until two in a row fall in the same calendar
                            // month with the second still to come, and returns the second of that
                            // pair (not one already past this month, which would plan no alarm).
                            date.set(Calendar.DATE, 1);
                            date.add(Calendar.DAY_OF_YEAR, -1);
                            GregorianCalendar eval1 = null, eval2 = null;
                            eval1 = Mooninfo.phasehunt(date, 4);
                            date.setTime(eval1.getTime());
                            eval2 = Mooninfo.phasehunt(date, 4);
                            // Example: with full moons on day 2 and day 31 of one month and day 31
                            // still ahead, that pair matches and day 31 is returned; if day 31 has
                            // passed, the walk goes on to the next month holding two.
                            while (eval1.get(Calendar.MONTH) != eval2.get(Calendar.MONTH)
                                    || eval2.getTimeInMillis() <= System.currentTimeMillis()) {
                                eval1.setTime(eval2.getTime());
                                eval2.add(Calendar.DAY_OF_YEAR, 1);
                                eval2 = Mooninfo.phasehunt(eval2, 4);
                            }
                            return eval2.getTimeInMillis();

                        default:
                            return -1;
                    }
                }
            }
        }

        // Farmer's Calendar
        else if (type == 2) {
            // Set the datetime to today at midnight
            GregorianCalendar date = new GregorianCalendar();
            for (int i = 0; i < this.farmersArray.size(); i++) {
                if (name.equalsIgnoreCase(this.farmersArray.get(i))) {
                    // Set the date to the 1st of the given month
                    date.set(Calendar.MONTH, this.farmersArrayPos[i]);
                    date.set(Calendar.DAY_OF_MONTH, 1);
                    date.set(Calendar.HOUR_OF_DAY, 0);
                    date.set(Calendar.MINUTE, 0);
                    date.set(Calendar.SECOND, 0);

                    // Get next full moon for the given month: next year's once this year's is past
                    if (Mooninfo.phasehunt(date, 4).getTimeInMillis() < System.currentTimeMillis())
                        date.add(Calendar.YEAR, 1);
                    // Example: for month index 2 (March) after this year's March full moon has
                    // passed, the year was moved on, so next year's is returned.
                    long time = Mooninfo.phasehunt(date, 4).getTimeInMillis();

                    // Should the month start lie after the found time, the year is advanced once
                    // more and that search's result returned.
                    if (date.getTimeInMillis() > time) {
                        date.add(Calendar.YEAR, 1);
                        return Mooninfo.phasehunt(date, 4).getTimeInMillis();
                    } else
                        return time;
                }
            }
        }

        // Astrology
        else if (type == 3) {
            // Type 3 means getMoonPhaseType found the key in this list, so the loop always sets
            // it.
            int astrologyPos = 0;
            for (int i = 0; i < this.astrologyArray.size(); i++) {
                if (name.equalsIgnoreCase(this.astrologyArray.get(i))) {
                    astrologyPos = i;
                    break;
                }
            }

            // Advance day by day (at midnight) until the zodiac sign matches
            GregorianCalendar date = new GregorianCalendar();
            String currentZodiac = "";
            // Starts tomorrow and checks each following midnight, so a sign beginning today is not
            // returned; compares the label list with the name Mooninfo builds from resources, both
            // looked up by the same context.
            while (!this.astrologyNameArray.get(astrologyPos).equals(currentZodiac)) {
                date.add(Calendar.DAY_OF_YEAR, 1);
                date.set(Calendar.HOUR_OF_DAY, 0);
                date.set(Calendar.MINUTE, 0);
                date.set(Calendar.SECOND, 0);

                currentZodiac = Mooninfo.getZodiacNameString(context.getResources(), Mooninfo.getPhaseInfo(date, 0.0, 0.0).zodiacBegin);
            }
            return date.getTimeInMillis();
        }

        return -1;
    }

    /**
     * Posts one alert: the title is its type label, or the on_day text for a specific date, and
     * the text is its stored time via getTimeString. No next alarm is planned here.
     */
    public void setNotification(int id) {
        Cursor c = alertsDb.getAlert(id);
        try {
            // A disabled alert's alarm may still be pending (switching off plans no new one).
            if (c.getCount() == 1 && c.getInt(AlertsDB.INDEX_ENABLED) == 1) {
                String type = getTypeString(c.getString(AlertsDB.INDEX_TYPE));
                if (type.equals(""))
                    type = context.getResources().getString(R.string.on_day);
                Notification notification = this.getNotificationAlert(type, this.getTimeString(c.getLong(AlertsDB.INDEX_TIME)));
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                String uri = c.getString(AlertsDB.INDEX_SOUND);
                // An empty string means no sound. Read access goes to the system UI package so it
                // can open the URI for playback; if the grant throws, the sound stays set and the
                // notification is still posted.
                if (!uri.equals("")) {
                    try {
                        notification.sound = Uri.parse(uri);
                        context.grantUriPermission("com.android.systemui", notification.sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }

                // Milliseconds alternating wait and buzz: start at once, buzz 200, pause 200, buzz
                // 200, pause 200, buzz 400. From Android 8 the channel's settings govern sound,
                // vibration and lights rather than these fields.
                if (c.getInt(AlertsDB.INDEX_VIBRATE) == 1) {
                    long[] vibratePattern = {0, 200, 200, 200, 200, 400};
                    notification.vibrate = vibratePattern;
                }

                if (c.getInt(AlertsDB.INDEX_LED) == 1) {
                    notification.ledARGB = 0x00008000;
                    notification.flags |= Notification.FLAG_SHOW_LIGHTS;

                    notification.ledOnMS = 1000;
                    notification.ledOffMS = 1000;
                }

                nm.notify(NOTIFICATION_ALERT_MOON_PHASE, notification);
            }
        } catch (java.lang.SecurityException e) {
        } finally {
            c.close();
        }
    }

    /**
     * Build a notification for the alert.
     *
     * @param title   Title of the message of the notification
     * @param message Content of the message of the notification
     */
    private Notification getNotificationAlert(String title, String message) {
        // Tapping brings MoonPhases forward, closing activities above it or reusing it when
        // already on top.
        Intent notificationIntent = new Intent(context, MoonPhases.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_IMMUTABLE gives the mutability flag Android 12 and later require on every
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_crescent);

        RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
        smallView.setImageViewResource(R.id.app_icon, R.drawable.ic_full_moon);
        smallView.setTextViewText(R.id.title, title);
        smallView.setTextViewText(R.id.message, message);

        // ALERT_CHANNEL_ID must exist on Android 8 and later (see
        // NotificationUtil.createAlertNotificationChannel) or nothing is shown; setDefaults(0)
        // turns off default sound, vibration and lights, leaving only what setNotification sets.
        NotificationCompat.Builder builder =
            new NotificationCompat.Builder(context, NotificationUtil.ALERT_CHANNEL_ID)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_notification_crescent)
                .setLargeIcon(largeIconBitmap)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                    .setDefaults(0)
                .setContent(smallView)
                .setContentText(message)
                ;

        return builder.build();
    }
}
