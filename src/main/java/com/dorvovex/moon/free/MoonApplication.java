package com.dorvovex.moon.free;

import android.app.Application;
import android.preference.PreferenceManager;

public class MoonApplication extends Application {

	public static MoonApplication INSTANCE;

	public static boolean use24HourClock;

	@Override
	public void onCreate() {
		super.onCreate();
		INSTANCE = this;
		use24HourClock = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("24_hour_clock", false);
	}
}
