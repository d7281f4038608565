/*
 * Lists the stored alerts, one inflated row per cursor row, over an OpenGL background view.
 * onCreate opens the cursor and builds the rows, then registers an observer so that every later
 * requery rebuilds the whole list. Each row opens AlertEditor on click, flips its enabled state
 * from the indicator, and offers a delete context menu. onResume and onPause refresh the alarms,
 * requery or deactivate the cursor, and start or stop the 50 ms render loop. Whenever
 * notifications are turned off, alerts.toggleSetToDisabled() runs first.
 */
package com.dorvovex.moon.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.dorvovex.moon.free.BackgroundRenderer;
import com.dorvovex.moon.free.R;
import com.dorvovex.moon.free.Settings;
import com.dorvovex.moon.utility.AlertsDB;
import com.dorvovex.moon.utility.MoonPhaseAlertsUtility;

public class AlertSettings extends AppCompatActivity {

    private FrameLayout rootLayout;
    private AlertsDB alerts;
    private Cursor cursor;
    /**
     * Id of the alert whose context menu was opened last; onContextItemSelected deletes this id.
     */
    private int curId;
    /**
     * Position of that row in alertListLayout, used to choose which row gets focus after a delete.
     */
    private int curIndex;
    private LinearLayout alertListLayout;
    private Context context;
    /**
     * The row background currently in its pressed transition, or null; only one runs at a time so
     * it can be reset later.
     */
    private TransitionDrawable curTrans = null;
    private LayoutInflater inflater;
    SharedPreferences prefs;

    MoonPhaseAlertsUtility moonPhaseAlertsUtility;
    GLSurfaceView glSurface;
    private BackgroundRenderer backgroundRenderer;
    /**
     * Created during construction on the main thread, so backgroundUpdater runs on the UI thread.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alerts);
        setTitle(getString(R.string.alerts));
        context = getApplicationContext();
        alerts = new AlertsDB(context);
        cursor = alerts.getAllAlerts();
        moonPhaseAlertsUtility = MoonPhaseAlertsUtility.getInstance(AlertSettings.this);

        // Lets the activity manage the cursor across its own lifecycle.
        startManagingCursor(cursor);

        inflater = LayoutInflater.from(context);

        alertListLayout = findViewById(R.id.alert_list);
        rootLayout = findViewById(R.id.root);
        // Rows are built before the observer is registered, so this first fill happens only once;
        // later fills come from onChanged after each requery.
        populateList();
        cursor.registerDataSetObserver(new AlertsObserver());

        toggleAlarmBasedOnNotificationPermission();

        // Setup click handler to create new alerts
        findViewById(R.id.add_alert).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A result of -1 is treated as no new row: the list is requeried instead of the
                // editor being opened.
                int id = alerts.addAlert();
                if (id != -1) {
                    ComponentName editorName = new ComponentName(getPackageName(),
                            AlertEditor.class.getName());
                    // Same extra key the row click handler sends, carrying the alert id to
                    // AlertEditor.
                    Intent editor = new Intent().setComponent(editorName).putExtra
                            ("com.elvison.batterywidget.AlertId", id);
                    startActivity(editor);
                } else {
                    cursor.requery();
                }
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        boolean useBackground = prefs.getBoolean(Settings.KEY_BACKGROUND, true);
        // Must run before the next line, because backgroundRenderer is only created in
        // backgroundInit.
        backgroundInit();
        backgroundRenderer.displayBackground = useBackground;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Rebuilds every row from scratch; bindView reads whichever row the cursor is on, so the
     * cursor is stepped one row per view. An empty cursor leaves an empty list, and the loop
     * leaves the cursor past its last row.
     */
    private void populateList() {
        alertListLayout.removeAllViews();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                View v = inflater.inflate(R.layout.alert_item, alertListLayout, false);
                bindView(v);
                alertListLayout.addView(v,
                        alertListLayout.getChildCount());
                cursor.moveToNext();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor is closed before the database that produced it.
        cursor.close();
        alerts.close();
        cursor = null;
        alerts = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        toggleAlarmBasedOnNotificationPermission();
        // Before the requery, so the rows show the times it sets (a new alert has none yet) and
        // not the specific-date alerts it deletes.
        moonPhaseAlertsUtility.updateMoonPhaseAlertsAlarm();
        cursor.requery();
        // Only starts the animation when it is not already running, so a resume does not restart
        // it.
        if (!backgroundRenderer.isAnimating())
            backgroundRenderer.animate(10f, -1);
        // Starts the self-reposting render loop; onPause removes it again.
        mHandler.post(backgroundUpdater);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the cursor data while paused; the requery in onResume reactivates it.
        cursor.deactivate();
        moonPhaseAlertsUtility.updateMoonPhaseAlertsAlarm();
        backgroundRenderer.stopAnimation(null);
        mHandler.removeCallbacks(backgroundUpdater);
    }

    /**
     * Inserts the GL view at index 0 so it is drawn behind the other children of the root
     * FrameLayout. With RENDERMODE_WHEN_DIRTY, frames are drawn only when backgroundUpdater calls
     * requestRender.
     */
    private void backgroundInit() {
        //OpenGL background renderer
        glSurface = new GLSurfaceView(this);
        glSurface.setEGLContextClientVersion(1);
        backgroundRenderer = new BackgroundRenderer();
        glSurface.setRenderer(backgroundRenderer);
        glSurface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        rootLayout.addView(glSurface, 0);
    }

    /**
     * Reposts itself every 50 ms until onPause removes it, and requests a frame only while the
     * renderer reports that it is animating.
     */
    private Runnable backgroundUpdater = new Runnable() {
        public void run() {

            if (backgroundRenderer != null) {
                //Is renderer actually animating?
                if (backgroundRenderer.isAnimating()) {
                    //Tell GL surface it needs to render
                    glSurface.requestRender();
                }
            }
            //Run every 50ms
            mHandler.postDelayed(backgroundUpdater, 50);
        }
    };

    /**
     * The requery fires the observer, which rebuilds the rows, so the child count already reflects
     * the delete. With 3 rows, deleting index 2 leaves count 2, and 2 < 2 fails, so focus goes to
     * index 1. Deleting index 0 gives focus to the new row 0.
     */
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_alert) {
            alerts.deleteAlert(curId);
            cursor.requery();
            // After deleting the selected item, move the selection to the next (or last if we
            // already deleted last) item in the list.
            int count = alertListLayout.getChildCount();
            if (curIndex < count) {
                alertListLayout.getChildAt(curIndex).findViewById(R.id.alert_summary_box)
                        .requestFocus();
            } else if (count > 0) {
                alertListLayout.getChildAt(curIndex - 1).findViewById(R.id.alert_summary_box)
                        .requestFocus();
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Returns null for any drawable that is not a TransitionDrawable, because the failed cast is
     * caught; null input also yields null.
     */
    private TransitionDrawable castToTransitionDrawable(Drawable current) {
        try {
            return (TransitionDrawable)current;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fills one row from the cursor's current position. id and typeLabel are copied into finals,
     * so each row's listeners keep their own alert after the cursor moves on.
     */
    private void bindView(View view) {
        TextView summaryView = view.findViewById(R.id.alert_summary);
        View summaryBox = view.findViewById(R.id.alert_summary_box);
        View indicatorLayout = view.findViewById(R.id.indicator);
        ImageView indicatorCheck = indicatorLayout.findViewById(R.id.indicator_onoff);
        TextView timeDisplay = view.findViewById(R.id.alert_time);
        final int id = this.cursor.getInt(AlertsDB.INDEX_ID);
        final String type = this.cursor.getString(AlertsDB.INDEX_TYPE);
        final long timeInMillis = this.cursor.getLong(AlertsDB.INDEX_TIME);
        final boolean enabled = (this.cursor.getInt(AlertsDB.INDEX_ENABLED) == 1);
        // Set the type text, or the "on day" text if the type has none.
        final String typeString = moonPhaseAlertsUtility.getTypeString(type);
        // An empty type string falls back to the on_day label.
        final String typeLabel = (typeString.equalsIgnoreCase("")) ? getResources().getString(R.string.on_day) : typeString;
        // Show the indicator for the alert's enabled state.
        indicatorCheck.setImageResource(enabled ? R.drawable.ic_indicator_on : R.drawable.ic_indicator_off);
        summaryView.setText(typeLabel);
        timeDisplay.setText(moonPhaseAlertsUtility.getTimeString(timeInMillis));

        // Click to change enabled state
        indicatorLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When notifications are off, this opens the app's notification settings; the
                // toggle below still runs afterwards.
                if(!NotificationManagerCompat.from(getBaseContext()).areNotificationsEnabled()){
                    Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getString(R.string.package_name));
                    startActivity(intent);
                }
                // toggleEnabled returns the new state, and the icon is set from that value rather
                // than by flipping the old one.
                boolean newState = alerts.toggleEnabled(id);
                indicatorCheck.setImageResource(newState ?
                        R.drawable.ic_indicator_on : R.drawable.ic_indicator_off);
            }
        });

        summaryBox.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            public void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                curId = id;
                // The list item is this view's grandparent.
                curIndex = alertListLayout.indexOfChild((View) v.getParent().getParent());
                // Removes the TransitionDrawable from the selected item, so it
                // displays properly in the context menu
                if (curTrans != null) {
                    curTrans.resetTransition();
                    curTrans = null;
                }
                getMenuInflater().inflate(R.menu.alert_item_context, menu);
                menu.setHeaderTitle(typeLabel);
            }
        });
        summaryBox.setOnTouchListener(new View.OnTouchListener() {
            // Starts or resets the pressed background transition.
            public boolean onTouch(View v, MotionEvent event) {
                doViewTransition(v);
                // Returning false lets the normal click and long-press handling go on after the
                // transition.
                return false;
            }
        });

        summaryBox.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Marks the box as pressed on a D-pad center press, so doViewTransition also
                // starts the transition for key input.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        v.setPressed(true);
                    }
                }
                doViewTransition(v);
                return false;
            }
        });

        summaryBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ComponentName editorName = new ComponentName(getPackageName(),
                        AlertEditor.class.getName());
                Intent editor = new Intent().setComponent(editorName).putExtra
                        ("com.elvison.batterywidget.AlertId", id);
                startActivity(editor);
            }
        });
    }

    /**
     * Starts a 350 ms transition when the view is pressed and none is running, and resets it once
     * the view is no longer pressed. The background's current drawable is checked, so a drawable
     * in another state is skipped.
     */
    private void doViewTransition(View v) {
        if (v.isPressed() && curTrans == null) {
            TransitionDrawable trans = castToTransitionDrawable(v.getBackground().getCurrent());
            if (trans != null) {
                curTrans = trans;
                trans.startTransition(350);
            }
        } else if (!v.isPressed() && curTrans != null) {
            curTrans.resetTransition();
            curTrans = null;
        }
    }

    /**
     * Runs in onCreate and again in each onResume, so alerts are disabled again if notifications
     * were turned off while the activity was away.
     */
    private void toggleAlarmBasedOnNotificationPermission() {
        if(!NotificationManagerCompat.from(getBaseContext()).areNotificationsEnabled()){
            alerts.toggleSetToDisabled();
        }
    }

    // Observe list of alerts, update UI when data has changed.
    private class AlertsObserver extends DataSetObserver {
        /**
         * Called after each successful requery, so deletes, toggles and edits all lead to a full
         * rebuild of the rows.
         */
        @Override
        public void onChanged() {
            super.onChanged();
            populateList();
        }
    }

}
