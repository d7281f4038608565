package com.dorvovex.moon.free;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The days of one calendar month page: six weeks of seven days, starting on the locale's first
 * day of the week, each with its moon phase and, when zodiac is set, the moon's zodiac sign.
 */
public class CalendarAdapter extends BaseAdapter {

	/**
	 * Read in getView; a change shows only after notifyDataSetChanged.
	 */
	public boolean zodiac;
	/** The 42 days shown; they keep the time of day of the date given to changeMonth. */
	public GregorianCalendar[] days = new GregorianCalendar[6 * 7];

	private final Activity activity;
	private final LayoutInflater inflater;
	/**
	 * The page's month; days of other months are greyed against it.
	 */
	private int month;
	private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

	public CalendarAdapter(Activity activity, GregorianCalendar date) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		changeMonth(date);
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	public void changeMonth(GregorianCalendar date) {
		month = date.get(Calendar.MONTH);
		// Cloned so the caller's date is left unchanged.
		GregorianCalendar day = (GregorianCalendar) date.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		// Back to the first day of the week holding the 1st
		day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));
		for (int i = 0; i < days.length; i++) {
			// Each slot gets its own copy; without it, every slot would hold the one object that
			// keeps moving.
			days[i] = (GregorianCalendar) day.clone();
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return days.length;
	}

	@Override
	public Object getItem(int position) {
		return days[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.calendar_item, parent, false);
		// Set again on every reuse, so a height given later through setItemHeight applies to
		// recycled views too.
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));

		GregorianCalendar day = days[position];
		// Phase information is worked out on every bind.
		Mooninfo info = Mooninfo.getPhaseInfo(day, 0, 0);

		TextView dayText = view.findViewById(R.id.calendar_day);
		dayText.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
		// Days of the months before and after are greyed
		dayText.setTextColor(day.get(Calendar.MONTH) == month ? Color.WHITE : Color.GRAY);

		// The frame bitmaps are shared with MoonView's cache; turned over like the main moon
		ImageView moon = view.findViewById(R.id.calendar_moon);
		moon.setImageBitmap(((BitmapDrawable) MoonView.getImage(activity, MoonView.getProgressFrame(info.rawPhase))).getBitmap());
		moon.setRotation(MoonUtil.isRotated(activity) ? 180 : 0);

		TextView zodiacText = view.findViewById(R.id.calendar_zodiac);
		if (zodiac) {
			zodiacText.setText(Mooninfo.getZodiacNameString(activity.getResources(), info.zodiacBegin));
			zodiacText.setVisibility(View.VISIBLE);
		} else {
			zodiacText.setVisibility(View.GONE);
		}
		return view;
	}
}
