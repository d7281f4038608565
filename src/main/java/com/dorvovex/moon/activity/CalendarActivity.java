/*
 * Shows a CalendarViewUtility page, starting at the current time. The previous and next buttons
 * move it by one month, then redraw the title from the page's date. The notification flag from the
 * intent is passed into the page, which handles returning a picked day.
 */
package com.dorvovex.moon.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvovex.moon.free.R;
import com.dorvovex.moon.utility.CalendarViewUtility;

/**
 * Shows the month pages of CalendarViewUtility, starting with the current month. Opened with
 * EXTRA_FOR_NOTIFICATION true, a tapped future day is returned as the long extra "date".
 */
public class CalendarActivity extends AppCompatActivity {

    /**
     * Also sent by AlertEditor when it asks for a specific date. This is false when absent.
     */
    public static final String EXTRA_FOR_NOTIFICATION = "forNotification";

    private CalendarViewUtility page;
    private TextView monthTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar);
        setTitle(getString(R.string.calendar));

        page = new CalendarViewUtility(this, System.currentTimeMillis(),
                getIntent().getBooleanExtra(EXTRA_FOR_NOTIFICATION, false));
        ((FrameLayout) findViewById(R.id.calendar_page)).addView(page.getView());
        monthTitle = findViewById(R.id.month_title);
        // This needs both the page and monthTitle, so it runs only after both are set.
        showMonthTitle();

        findViewById(R.id.previous_month).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // addMonths moves page.date, so the title is refreshed after it and not before.
                page.addMonths(-1);
                showMonthTitle();
            }
        });
        findViewById(R.id.next_month).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                page.addMonths(1);
                showMonthTitle();
            }
        });
    }

    private void showMonthTitle() {
        // Shows the month and year without the day of the month.
        monthTitle.setText(DateUtils.formatDateTime(this, page.date.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR));
    }
}
