package com.dorvovex.moon.free;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Lunar eclipses from the table DatabaseHelper ships.
 */
public class Eclipse {

	private final SQLiteDatabase db;
	/**
	 * Locale.US keeps the digits ASCII, so the text comparison with the stored dates holds.
	 * SimpleDateFormat is not thread-safe, so one Eclipse must not be used from two threads at
	 * once.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

	public Eclipse(SQLiteDatabase db) {
		this.db = db;
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * The first eclipse (of either kind) after the date, or null when the table has none left.
	 */
	public GregorianCalendar getNextEclipse(GregorianCalendar date) {
		Cursor cursor = db.rawQuery("SELECT " + DatabaseHelper.KEY_DATE + " FROM " + DatabaseHelper.TABLE_ECLIPSES
				+ " WHERE " + DatabaseHelper.KEY_DATE + " > ? ORDER BY " + DatabaseHelper.KEY_DATE + " LIMIT 1",
				new String[]{format.format(date.getTime())});
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			// The same instant, expressed in the caller's time zone.
			GregorianCalendar eclipse = new GregorianCalendar(date.getTimeZone());
			eclipse.setTime(format.parse(cursor.getString(0)));
			return eclipse;
		} catch (ParseException e) {
			return null;
		} finally {
			cursor.close();
		}
	}
}
