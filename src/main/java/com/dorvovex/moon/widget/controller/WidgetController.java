/*
 * Coordinates the moon widgets through one process-wide instance. The constructor registers it
 * with EventBus, so each MoonInfoVO posted there reaches onMoonInfoUpdated on the main thread.
 * That handler stores the info as JSON in the default shared preferences, refreshes both widget
 * kinds, broadcasts an update to MoonWidget and then refreshes the rise/set notification.
 * Separately, it enqueues WorkManager jobs: a six-hourly BugFixWorker and a one-time
 * MoonInfoWorker whose id is kept so stopMoonInfoRequests can cancel it.
 */
package com.dorvovex.moon.widget.controller;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.dorvovex.moon.free.MoonWidget;
import com.dorvovex.moon.free.Settings;
import com.dorvovex.moon.utility.NotificationUtil;
import com.dorvovex.moon.widget.provider.WidgetProviderAzimuthAltitude;
import com.dorvovex.moon.widget.provider.WidgetProviderMoonRiseSet;
import com.dorvovex.moon.widget.receiver.ScreenReceiver;
import com.dorvovex.moon.widget.utility.WidgetUpdateUtility;
import com.dorvovex.moon.widget.view.WidgetRemoteViewCreator;
import com.dorvovex.moon.widget.vo.MoonInfoVO;
import com.dorvovex.moon.widget.worker.BugFixWorker;
import com.dorvovex.moon.widget.worker.MoonInfoWorker;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WidgetController {
    public static String PREFS_NAME = "WidgetConfigSettinsPreferences";
    public static final String WORK_TAG_DATA_COLLECTION  = "data_collection";
    public static final String WORK_TAG_BUG_FIX = "fix_issue";
    private static final String SHOW_WIDGET_PERMISSION = "showed_widget_permission";
    public static String MOON_INFO_NAME = "MoonInfoVO";
    ScreenReceiver mReceiver;
    ComponentName componentNameMoonRiseSet;
    ComponentName componentNameAzimuthAltitude;
    public FusedLocationProviderClient fusedLocationClient;
    public WidgetRemoteViewCreator widgetRemoteViewCreator;


    public WidgetUpdateUtility widgetUpdateUtility = null;
    SharedPreferences prefs = null;
    AppWidgetManager manager;
    private Context context;

    /**
     * Creates the instance on the first call; an exception from the constructor is printed rather
     * than thrown.
     */
    public static WidgetController getInstance(Context context){
        if(_instance == null){
            try {
                _instance = new WidgetController(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return _instance;
    }
    public WidgetController(Context context) throws Exception {
        // Guards against a second construction; the constructor publishes itself to _instance
        // before any other setup.
        if(_instance != null){
            throw new Exception("This is a singleton.  Only one instance should be " +
                    "created.");
        }
        _instance = this;
        this.context = context;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        widgetUpdateUtility = new WidgetUpdateUtility();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // From here on the bus delivers MoonInfoVO events to onMoonInfoUpdated.
        EventBus.getDefault().register(this);
        widgetRemoteViewCreator = new WidgetRemoteViewCreator(context);
        manager = AppWidgetManager.getInstance(context);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonInfoUpdated(MoonInfoVO moonInfoVO){
        Gson gson = new Gson();
        // commit writes synchronously, so the JSON is stored before the widgets and the
        // notification are refreshed.
        prefs.edit().putString(MOON_INFO_NAME, gson.toJson(moonInfoVO)).commit();

        widgetUpdateUtility.updateMoonRiseSetWidget(context, moonInfoVO);
        widgetUpdateUtility.updateAzimuthAltitudeWidget(context, moonInfoVO);

        Intent intent = new Intent(context, MoonWidget.class);
        intent.setAction(MoonWidget.ACTION_UPDATE);
        context.sendBroadcast(intent);

        updateMoonRiseSetNotification(moonInfoVO);
    }

    public UUID moonRiseSetWorkId = null;

    public void oneTimeMoonInfoRequest(){
        // REPLACE under the same unique name keeps at most one BugFixWorker schedule, and each
        // call restarts its six-hour period.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(BugFixWorker.class, 6, TimeUnit.HOURS).build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(WORK_TAG_BUG_FIX, ExistingPeriodicWorkPolicy.REPLACE, request);

        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(MoonInfoWorker.class).build();
        // Unlike startMoonInfoRequests, this id is not recorded, so stopMoonInfoRequests cannot
        // cancel this run.
        WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
    }

    public void startMoonInfoRequests(){

        // The stored work id acts as the started flag: repeated calls do nothing until
        // stopMoonInfoRequests clears it.
        if(moonRiseSetWorkId == null) {
            MoonInfoWorker.isMoonInfoWorkOn = true;
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(BugFixWorker.class, 6, TimeUnit.HOURS).build();
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(WORK_TAG_BUG_FIX, ExistingPeriodicWorkPolicy.REPLACE, request);

            OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(MoonInfoWorker.class).build();
            WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);

            moonRiseSetWorkId = oneTimeWorkRequest.getId();
        }
    }

    public  void stopMoonInfoRequests()
    {
        AppWidgetManager man = AppWidgetManager.getInstance(context);
        if(man != null){
            // Stopping is skipped while any azimuth/altitude widget is still placed, leaving the
            // flag, the stored id and the work untouched.
            int[] ids = man.getAppWidgetIds(getMoonAzimuthAltitudeComponentName());
            if(ids != null && ids.length > 0){
                return;
            }
        }

        MoonInfoWorker.isMoonInfoWorkOn = false;
        // Only the one-time MoonInfoWorker is cancelled; the periodic work under WORK_TAG_BUG_FIX
        // stays scheduled.
        if(moonRiseSetWorkId != null) {
            WorkManager.getInstance(context).cancelWorkById(moonRiseSetWorkId);
            moonRiseSetWorkId = null;
        }
    }

    /**
     * Holds the single instance; it is assigned inside the constructor, so it is set even when the
     * object is created directly with new rather than through getInstance.
     */
    private static WidgetController _instance;

    public ComponentName getMoonRiseSetComponentName(){
        // Built on first request and reused; the azimuth/altitude getter below does the same.
        if(componentNameMoonRiseSet == null)
            componentNameMoonRiseSet = new ComponentName(context, WidgetProviderMoonRiseSet.class);
        return componentNameMoonRiseSet;
    }

    public ComponentName getMoonAzimuthAltitudeComponentName(){
        if(componentNameAzimuthAltitude == null)
            componentNameAzimuthAltitude = new ComponentName(context, WidgetProviderAzimuthAltitude.class);
        return componentNameAzimuthAltitude;
    }

    public void updateMoonRiseSetNotification(MoonInfoVO moonInfoVO){

        // Reads the default preferences afresh on each call; a missing key counts as enabled, so
        // notifications are shown until the user turns them off.
        boolean isNotificationEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                Settings.KEY_ENABLE_MOON_RISE_SET_NOTIFICATION, true);

        if(!isNotificationEnabled)
            return;

        NotificationUtil.updateMoonRiseSetNotification(this.context, moonInfoVO);
    }
}
