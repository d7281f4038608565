/*
 * Stores moon-phase alerts in one SQLite table, one row per alert, with an enabled flag, a phase
 * type, a time, a reminder list, a sound and vibrate and LED flags. The constructor opens a
 * writable database through the nested helper, which creates the table on first use. It also loads
 * the moon phase names, whose first entry becomes the type of each new alert. Query methods return
 * open cursors for the caller to close; anyActiveAlerts, addAlert and toggleEnabled close their
 * own. Writes select rows by id. Reminder lists are stored as text by convertArrayToString and
 * read back by convertStringToArray. The database stays open until close is called.
 */
package com.dorvovex.moon.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.RingtoneManager;

import com.dorvovex.moon.free.MoonApplication;
import com.dorvovex.moon.free.R;

import java.util.ArrayList;
import java.util.Arrays;

public class AlertsDB {

    public static final String KEY_ID = "_id";
    public static final String KEY_ENABLED = "enabled";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TIME = "time";
    public static final String KEY_REMINDERS = "reminders";
    public static final String KEY_LED = "led";
    public static final String KEY_VIBRATE = "vibrate";
    public static final String KEY_SOUND = "sound";
    /**
     * Column positions for SELECT * rows. They follow the CREATE TABLE order, where sound precedes
     * vibrate and LED, unlike the order of the KEY_ constants.
     */
    public static final int INDEX_ID = 0;
    public static final int INDEX_ENABLED = 1;
    public static final int INDEX_TYPE = 2;
    public static final int INDEX_TIME = 3;
    public static final int INDEX_REMINDERS = 4;
    public static final int INDEX_SOUND = 5;
    public static final int INDEX_VIBRATE = 6;
    public static final int INDEX_LED = 7;
    private static final String DATABASE_NAME = "alarms.db";
    private static final String ALERT_TABLE_NAME = "alarms";
    /**
     * onUpgrade is empty, so raising this version leaves existing tables unchanged.
     */
    private static final int DATABASE_VERSION = 1;
    String[] moonPhaseArray;
    Context mContext;
    private final SQLiteDatabase db;
    private final SQLOpenHelper mSQLOpenHelper;

    public AlertsDB(Context context) {
        mSQLOpenHelper = new SQLOpenHelper(context);
        // The first call runs SQLOpenHelper.onCreate to build the table.
        db = mSQLOpenHelper.getWritableDatabase();
        moonPhaseArray = context.getResources().getStringArray(R.array.moon_phases);
    }

    public void close() {
        db.close();
    }

    public Cursor getActiveAlerts() {
        String whereArg = "SELECT * FROM %s WHERE %s=%s ORDER BY %s ASC";
        String sql = String.format(whereArg, ALERT_TABLE_NAME, KEY_ENABLED, 1, KEY_ID);
        return db.rawQuery(sql, null);
    }

    public Cursor getAllAlerts() {
        String whereArg = "SELECT * FROM %s ORDER BY %s ASC";
        // Sorted by time, so new alerts, which are stored with time -1, come before alerts with a
        // non-negative time.
        String sql = String.format(whereArg, ALERT_TABLE_NAME, KEY_TIME);
        return db.rawQuery(sql, null);
    }

    public Cursor getAlert(long id) {
        String whereArg = "SELECT * FROM %s WHERE %s=%s LIMIT 1";
        String sql = String.format(
                whereArg,
                ALERT_TABLE_NAME,
                KEY_ID,
                id);

        Cursor cursor = db.rawQuery(sql, null);
        // The cursor is positioned on the row. For an unknown id, moveToFirst returns false and
        // reading a column throws CursorIndexOutOfBoundsException, so callers can check getCount
        // first.
        cursor.moveToFirst();

        return cursor;
    }

    public boolean anyActiveAlerts() {
        String whereArg = "SELECT * FROM %s WHERE %s=%s LIMIT 1";
        String sql = String.format(whereArg, ALERT_TABLE_NAME, KEY_ENABLED, 1);
        Cursor cursor = db.rawQuery(sql, null);
        try {
            // LIMIT 1 makes the count 0 or 1.
            return (cursor.getCount() > 0);
        } finally {
            cursor.close();
        }
    }

    private void addAlert(boolean enabled, String type, long time, ArrayList<Long> arTimes,
                          String sound, boolean vibrate, boolean led) {
        // Text values are bound as arguments so quotes in them cannot break the statement
        String insertArg = "INSERT INTO %s VALUES (NULL, %s ,? ,? ,? ,? ,%s ,%s)";
        String insertSql = String.format(
                insertArg,
                ALERT_TABLE_NAME,
                (enabled ? 1 : 0),
                (vibrate ? 1 : 0),
                (led ? 1 : 0));
        db.execSQL(insertSql, new Object[]{type, time, convertArrayToString(arTimes), sound});
    }

    // Add then query the last alert added and return the ID so the caller can open
    public int addAlert() {
        // Add alert
        String sound = "";

        // Uses the ringtone cursor's URI column plus "/" plus its id column as the default sound.
        // If that read fails, sound stays the empty string, which AlertSoundPreference.setValue
        // shows as no sound.
        try {
            RingtoneManager ringtoneMgr = new RingtoneManager(MoonApplication.INSTANCE);
            ringtoneMgr.setType(RingtoneManager.TYPE_RINGTONE);
            Cursor alarmsCursor = ringtoneMgr.getCursor();
            sound = alarmsCursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + alarmsCursor.getString(RingtoneManager.ID_COLUMN_INDEX);
        } catch (CursorIndexOutOfBoundsException | NullPointerException ignored) {} // missing alarm/ringtone
        catch (SecurityException ignored) { }

        // Add default days reminder array
        ArrayList<Long> longar = new ArrayList<Long>();
        // A single reminder of 0, stored as "[0]".
        longar.add(0l);

        // New alerts start enabled, with the first moon phase name as type, time -1, and vibrate
        // and LED off.
        addAlert(true, moonPhaseArray[0], -1, longar, sound, false, false);

        // Grab the id of the last entry. This value will be passed back to the calling activity
        String whereArg = "SELECT * FROM %s WHERE %s= last_insert_rowid()";
        String querySql = String.format(whereArg, ALERT_TABLE_NAME, KEY_ID);
        // last_insert_rowid is per connection, so it refers to the insert just made on this same
        // db.
        Cursor cursor = db.rawQuery(querySql, null);

        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(INDEX_ID);
            } else {
                return -1;
            }
        } catch (Exception e) {
            // Any read failure, like a missing row, is reported as -1.
            return -1;
        } finally {
            cursor.close();
        }
    }

    // Convert Arraylist of Longs to string allowing for SQLlite Insert
    public static String convertArrayToString(ArrayList<Long> longArray) {
        // Copies to a primitive array so Arrays.toString yields text such as "[1, 2]", and "[]"
        // for an empty list.
        long[] newlongAr = new long[longArray.size()];
        for (int i = 0; i < longArray.size(); i++) {
            newlongAr[i] = longArray.get(i);
        }
        return Arrays.toString(newlongAr);
    }

    // Convert String back to Array list of longs need for other functions
    public static ArrayList<Long> convertStringToArray(String str) {
        // Strips the outer brackets and splits on ", ", so "[0, 86400000]" gives 0 and 86400000.
        // "[]" leaves one empty piece, which is skipped, giving an empty list. A non-numeric piece
        // throws NumberFormatException, and null throws NullPointerException.
        String[] arr = str.substring(1, str.length() - 1).split(", ");
        ArrayList<Long> newar = new ArrayList<Long>();
        for (int i = 0; i < arr.length; i++) {
            if(!arr[i].equals("")) {
                newar.add(Long.parseLong(arr[i]));
            }
        }
        return newar;
    }

    public void setEnabled(int id, boolean enabled) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_ENABLED, enabled ? 1 : 0);
        // An id with no row updates nothing and raises no error.
        db.update(ALERT_TABLE_NAME, cv, KEY_ID + "=" + id, null);
    }

    public void setVibrate(int id, boolean vibrate) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_VIBRATE, vibrate ? 1 : 0);
        db.update(ALERT_TABLE_NAME, cv, KEY_ID + "=" + id, null);
    }

    public void setLed(int id, boolean led) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_LED, led ? 1 : 0);
        db.update(ALERT_TABLE_NAME, cv, KEY_ID + "=" + id, null);
    }

    public boolean toggleEnabled(int id) {
        String whereArg = "SELECT * FROM %s WHERE %s=%s";
        String querySql = String.format(whereArg, ALERT_TABLE_NAME, KEY_ID, id);
        Cursor cursor = db.rawQuery(querySql, null);
        if (cursor.moveToFirst()) {
            // A stored 1 becomes false, and any other value, such as 0, becomes true.
            boolean toggledEnabled = (cursor.getInt(INDEX_ENABLED) != 1);
            cursor.close();

            setEnabled(id, toggledEnabled);

            return toggledEnabled;
        } else {
            cursor.close();
            // An unknown id returns false without writing anything.
            return false;
        }
    }

    public void toggleSetToDisabled() {
        ContentValues cv = new ContentValues();
        cv.put(KEY_ENABLED, 0);
        // A null where clause disables every row.
        db.update(ALERT_TABLE_NAME, cv, null, null);
    }

    public void setType(int id, String type) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_TYPE, type);
        db.update(ALERT_TABLE_NAME, cv, KEY_ID + "=" + id, null);
    }

    public void setTime(int id, long time) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_TIME, time);
        db.update(ALERT_TABLE_NAME, cv, KEY_ID + "=" + id, null);
    }

    public void setReminders(int id, ArrayList<Long> arReminders) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_REMINDERS, convertArrayToString(arReminders));
        db.update(ALERT_TABLE_NAME, cv, KEY_ID + "=" + id, null);
    }

    public void setRingtone(int id, String sound) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_SOUND, sound);
        db.update(ALERT_TABLE_NAME, cv, KEY_ID + "=" + id, null);
    }

    public void deleteAlert(int id) {
        String deleteArg = "DELETE FROM %s WHERE %s= %s";
        String deleteSql = String.format(deleteArg, ALERT_TABLE_NAME, KEY_ID, id);
        db.execSQL(deleteSql);
    }

    public void deleteAllAlerts() {
        // Drops and recreates the table, removing all rows, so ids assigned afterwards start again
        // from 1.
        mSQLOpenHelper.reset();
    }

    private static class SQLOpenHelper extends SQLiteOpenHelper {

        public SQLOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The column order here fixes the INDEX_ constants and the order of values in the
            // private addAlert insert.
            db.execSQL(
                    "CREATE TABLE " + ALERT_TABLE_NAME + " ("
                            + KEY_ID + " INTEGER PRIMARY KEY,"
                            + KEY_ENABLED + " INTEGER,"
                            + KEY_TYPE + " STRING,"
                            + KEY_TIME + " INTEGER,"
                            + KEY_REMINDERS + " STRING,"
                            + KEY_SOUND + " STRING,"
                            + KEY_VIBRATE + " INTEGER,"
                            + KEY_LED + " INTEGER"
                            + ");"
            );
        }

        public void reset() {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + ALERT_TABLE_NAME);
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

}
