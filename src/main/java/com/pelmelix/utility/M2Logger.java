package com.pelmelix.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Writes log messages and broadcasts them, together with the app's name,
 * within the app, so they can be collected elsewhere in it.
 */
public class M2Logger {

	/**
	 * These values index into levels, e.g. levels[WARN] is "Warn".
	 */
	public static final int VERBOSE = 0;
	public static final int INFO = 1;
	public static final int DEBUG = 2;
	public static final int WARN = 3;
	public static final int ERROR = 4;

	public static String[] levels = {"Verbose", "Info", "Debug", "Warn",
			"Error"};

	/**
	 * Resolved from the first non-null Context passed to log and kept for the life of the process.
	 */
	private static String appName;

	/**
	 * Always calls Log.v(..)
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. Generally this
	 *            is the class name but should be a string.
	 * @param message
	 *            The message you would like logged.
	 */
	public static void v(Context c, String tag, String message) {
		// data defaults to "", so the logged text ends in " - ".
		v(c, tag, message, "");
	}

	/**
	 * Always calls Log.v(..)
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. Generally this
	 *            is the class name but should be a string.
	 * @param message
	 *            The message you would like logged.
	 * @param data
	 *            Any data you'd like to log with it.
	 */
	public static void v(Context c, String tag, String message, String data) {
		log(c, tag, message, data, VERBOSE);
	}

	/**
	 * Always calls Log.i(..)
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. Generally this
	 *            is the class name but should be a string.
	 * @param message
	 *            The message you would like logged.
	 */
	public static void i(Context c, String tag, String message) {
		i(c, tag, message, "");
	}

	/**
	 * Always calls Log.i(..)
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. Generally this
	 *            is the class name but should be a string.
	 * @param message
	 *            The message you would like logged.
	 * @param data
	 *            Any data you'd like to log with it.
	 */
	public static void i(Context c, String tag, String message, String data) {
		log(c, tag, message, data, INFO);
	}

	/**
	 * Always calls Log.d(..)
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. Generally this
	 *            is the class name but should be a string.
	 * @param message
	 *            The message you would like logged.
	 */
	public static void d(Context c, String tag, String message) {
		d(c, tag, message, "");
	}

	/**
	 * Always calls Log.d(..)
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. Generally this
	 *            is the class name but should be a string.
	 * @param message
	 *            The message you would like logged.
	 * @param data
	 *            Any data you'd like to log with it.
	 */
	public static void d(Context c, String tag, String message, String data) {
		log(c, tag, message, data, DEBUG);
	}

	/**
	 * Always calls Log.w(..)
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. Generally this
	 *            is the class name but should be a string.
	 * @param message
	 *            The message you would like logged.
	 */
	public static void w(Context c, String tag, String message) {
		w(c, tag, message, "");
	}

	/**
	 * Always calls Log.w(..)
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. Generally this
	 *            is the class name but should be a string.
	 * @param message
	 *            The message you would like logged.
	 * @param data
	 *            Any data you'd like to log with it.
	 */
	public static void w(Context c, String tag, String message, String data) {
		log(c, tag, message, data, WARN);
	}

	/**
	 * Always calls Log.e(..)
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. Generally this
	 *            is the class name but should be a string.
	 * @param message
	 *            The message you would like logged.
	 */
	public static void e(Context c, String tag, String message) {
		e(c, tag, message, "");
	}

	/**
	 * Always calls Log.e(..)
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. Generally this
	 *            is the class name but should be a string.
	 * @param message
	 *            The message you would like logged.
	 * @param e
	 *            The exception whose cause and stack trace are logged.
	 */
	public static void e(Context c, String tag, String message, Exception e) {
		// The data text holds the cause's toString, if any, followed by one stack frame per line.
		// The exception's own message is not added.
		StackTraceElement[] stack = e.getStackTrace();
		StringBuilder buff = new StringBuilder(stack.length);
		Throwable t = e.getCause();
		if (t != null) {
			buff.append(t.toString() + "\n");
		}
		for (int i = 0; i < stack.length; i++) {
			buff.append(stack[i].toString() + "\n");
		}
		e(c, tag, message, buff.toString());
	}

	/**
	 * Always calls Log.e(..)
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. Generally this
	 *            is the class name but should be a string.
	 * @param message
	 *            The message you would like logged.
	 * @param data
	 *            Any data you'd like to log with it.
	 */
	public static void e(Context c, String tag, String message, String data) {
		log(c, tag, message, data, ERROR);
	}

	/**
	 * Calls Log.i(..)
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. Generally this
	 *            is the class name but should be a string.
	 * @param message
	 *            The message you would like logged.
	 * @param data
	 *            Any data you'd like to log with it.
	 */
	public static void log(Context c, String tag, String message, String data) {
		log(c, tag, message, data, INFO);
	}

	/**
	 * Calls different Log methods depending on the level passed in.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. Generally this
	 *            is the class name but should be a string.
	 * @param message
	 *            The message you would like logged.
	 * @param data
	 *            Any data you'd like to log with it.
	 * @param level
	 *            How important the log message is.
	 */
	public static void log(Context c, String tag, String message, String data,
			int level) {
		switch (level) {
		case VERBOSE:
			Log.v(tag, message + " - " + data);
			break;

		case INFO:
			Log.i(tag, message + " - " + data);
			break;

		case DEBUG:
			Log.d(tag, message + " - " + data);
			break;
		case WARN:
			Log.w(tag, message + " - " + data);
			break;
		case ERROR:
			Log.e(tag, message + " - " + data);
			break;
		}

		// Falls back to the package name when the label cannot be looked up.
		if (appName == null && c != null) {
			PackageManager pm = c.getPackageManager();
			String packageName = c.getPackageName();
			try {
				appName = pm.getApplicationLabel(pm.getApplicationInfo(
						packageName, 0)).toString();
			} catch (PackageManager.NameNotFoundException e) {
				appName = packageName;
			}
		}

		// Send broadcast with log data, to this app only
		Intent i = new Intent("com.pelmelix.m2appinsight.sdk.LogData");
		i.putExtra("com.pelmelix.m2appinsight.sdk.tag", tag);
		i.putExtra("com.pelmelix.m2appinsight.sdk.log", message);
		i.putExtra("com.pelmelix.m2appinsight.sdk.data", data);
		i.putExtra("com.pelmelix.m2appinsight.sdk.level", level);
		i.putExtra("com.pelmelix.m2appinsight.sdk.app_name", appName);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		if (c != null) {
			// setPackage limits delivery to receivers inside this app's own package.
			i.setPackage(c.getPackageName());
			c.sendBroadcast(i);
		}
	}
}
