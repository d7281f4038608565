package com.dorvovex.moon.free;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own data: the dates of the lunar eclipses read by Eclipse. The rows ship with the app
 * and are written when the database is created.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "moon.db";
	/**
	 * The rows are written only in onCreate and onUpgrade, so installed copies see a changed
	 * ECLIPSES list only after this version is raised.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_ECLIPSES = "eclipses";
	/** Greatest eclipse, universal time, "yyyy-MM-dd HH:mm" (text order is time order). */
	public static final String KEY_DATE = "date";
	/** "total" or "partial" (the umbra covers all or part of the moon). */
	public static final String KEY_TYPE = "type";

	/**
	 * Dates in the KEY_DATE format; each row is inserted as its own pair.
	 */
	private static final String[][] ECLIPSES = {
			{"2024-09-18 02:44", "partial"},
			{"2025-03-14 06:58", "total"},
			{"2025-09-07 18:11", "total"},
			{"2026-03-03 11:33", "total"},
			{"2026-08-28 04:13", "partial"},
			{"2028-01-12 04:13", "partial"},
			{"2028-07-06 18:19", "partial"},
			{"2028-12-31 16:52", "total"},
			{"2029-06-26 03:22", "total"},
			{"2029-12-20 22:42", "total"},
			{"2030-06-15 18:33", "partial"},
			{"2032-04-25 15:13", "total"},
			{"2032-10-18 19:02", "total"},
			{"2033-04-14 19:12", "total"},
			{"2033-10-08 10:55", "total"},
			{"2034-09-28 02:46", "partial"},
			{"2035-08-19 01:11", "partial"},
	};

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// An INTEGER PRIMARY KEY column takes the row id, so _id is filled without being given.
		db.execSQL("CREATE TABLE " + TABLE_ECLIPSES + " (_id INTEGER PRIMARY KEY, "
				+ KEY_DATE + " TEXT, " + KEY_TYPE + " TEXT)");
		for (String[] eclipse : ECLIPSES) {
			// The pair is passed as bound arguments, not written into the SQL text.
			db.execSQL("INSERT INTO " + TABLE_ECLIPSES + " (" + KEY_DATE + ", " + KEY_TYPE + ") VALUES (?, ?)", eclipse);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table holds only shipped data, so a new version simply writes it again
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ECLIPSES);
		onCreate(db);
	}
}
