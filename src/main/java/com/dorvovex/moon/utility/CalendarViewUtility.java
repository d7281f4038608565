/*
 * Builds and drives one month page of a calendar grid. The constructor stores the month to show,
 * getView inflates the layout and the CalendarAdapter once and caches them, and addMonths or
 * changeMonth move the shown month and pass it to the adapter. Tapping a day either opens
 * MoonPhases at that date or, when the page was made for picking a notification date, returns a
 * future date to the calling activity as its result. Pages compare by currentItemPos, so sorting
 * them follows their position order.
 */
package com.dorvovex.moon.utility;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dorvovex.moon.free.CalendarAdapter;
import com.dorvovex.moon.free.MoonPhases;
import com.dorvovex.moon.free.R;
import com.dorvovex.moon.free.Settings;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarViewUtility implements Comparable<CalendarViewUtility> {

   /**
    * The no-argument Handler binds to the looper of the thread that creates this object, so
    * refreshCalendar runs calendarUpdater on that thread.
    */
   Handler mHandler = new Handler();

   public int currentItemPos = 0;

    /**
     * Changed in place by addMonths and changeMonth. getView hands this same object to the
     * CalendarAdapter.
     */
    public GregorianCalendar date;
    CalendarAdapter adapter;
    /**
     * Stays null until the first getView call; changeMonth uses this to tell whether an adapter
     * exists yet.
     */
    public View view = null;
    GridView gridView;
    Activity activity;
    SharedPreferences prefs;

    /**
     * When true, a tap on a day returns that date to the caller instead of opening MoonPhases.
     */
    boolean forNotification;

    public CalendarViewUtility(Activity a, long time, boolean forNotification) {
        super();
        activity = a;
        date = new GregorianCalendar();
        date.setTimeInMillis(time);
        prefs = PreferenceManager.getDefaultSharedPreferences(a);
        this.forNotification = forNotification;
    }

    @Override
    public int compareTo(CalendarViewUtility o) {
       // Orders pages by ascending currentItemPos. For example, positions 2 and 5 give -3, so
       // position 2 sorts first.
       return this.currentItemPos - o.currentItemPos;
    }

    public View getView() {
        // Later calls return the cached view, so the layout, grid, adapter and listeners are built
        // only once per object.
        if (view != null) {
            return view;
        } else {
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = inflater.inflate(R.layout.calendar_layout, null, false);
            gridView = view.findViewById(R.id.gridview);
            adapter = new CalendarAdapter(activity, date);
            // The zodiac preference is read once, when the view is built, and defaults to true
            // when it has never been set.
            adapter.zodiac = prefs.getBoolean(Settings.KEY_ZODIAC, true);
            gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the sizing below runs only on the
                    // first layout pass. The adapter is attached only after that pass, because the
                    // grid has a real height only by then.
                    gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int numOfRows = 6;
                    // A six-row grid that is 605 pixels high gives floor(605 / 6) = floor(100.83)
                    // = 100 pixels per cell.
                    int itemHeight = (int) Math.floor( (float) gridView.getHeight()/numOfRows);
                    adapter.setItemHeight(itemHeight);
                    gridView.setAdapter(adapter);
                    // Called directly rather than posted, because this code is already running on
                    // the UI thread during layout.
                    calendarUpdater.run();
                }
            });
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The adapter's days array is indexed by grid position, so the tapped cell
                    // maps straight to its date.
                    GregorianCalendar calDate = adapter.days[position];
                    if (!forNotification) {
                        Intent intent = new Intent(activity, MoonPhases.class);
                        intent.setAction(MoonPhases.ACTION_DATE);
                        intent.putExtra(MoonPhases.EXTRA_TIMESTAMP, calDate.getTimeInMillis());
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        // Only dates strictly later than the current moment are accepted. A cell
                        // whose time is at or before now shows the toast and leaves the screen
                        // open.
                        if (calDate.getTimeInMillis() > System.currentTimeMillis()) {
                            Intent intent = new Intent();
                            intent.putExtra("date", calDate.getTimeInMillis());
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.choose_date_next),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            return view;
        }
    }

    public void refreshCalendar() {
        // Requires getView to have run first, because calendarUpdater uses adapter, which is set
        // only there.
        mHandler.post(calendarUpdater);
    }

    private Runnable calendarUpdater = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();

        }
    };

    public void addMonths(int month) {
        // Calendar.add rolls over into the next or previous year, so January with -1 becomes
        // December of the previous year.
        date.add(Calendar.MONTH, month);
        changeMonth(date);
    }

    public void changeMonth(GregorianCalendar date) {
        // Only the millisecond value is copied, so the caller's calendar is never stored. When
        // called from addMonths the argument is this.date itself, so the copy changes nothing.
        this.date.setTimeInMillis(date.getTimeInMillis());
        // Before getView has run, only the date is updated; the adapter built later starts from
        // that updated date.
        if (view == null) {
            return;
        }
        adapter.changeMonth(this.date);
    }
}
