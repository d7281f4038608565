/*
 * Computes moon rise and set times, azimuth, altitude and phase name for the device's last known
 * location, and posts them as one MoonInfoVO on the default EventBus. doWork only starts an
 * asynchronous location lookup, so getMoonRiseSet runs later in the success callback, possibly
 * after doWork has returned. While the static flag isMoonInfoWorkOn is true, each run enqueues
 * another copy of this worker under the unique name "data_collection" with a ten-second delay. It
 * also stores that request's id in the shared WidgetController, so runs repeat until the flag is
 * cleared.
 */
package com.dorvovex.moon.widget.worker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dorvovex.moon.free.MoonApplication;
import com.dorvovex.moon.free.MoonAzimuthAltitude;
import com.dorvovex.moon.free.MoonPhases;
import com.dorvovex.moon.free.Mooninfo;
import com.dorvovex.moon.free.R;
import com.dorvovex.moon.widget.controller.WidgetController;
import com.dorvovex.moon.widget.vo.MoonInfoVO;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class MoonInfoWorker extends Worker {
    /**
     * Month/day/year pattern used only for vo.dateStr; each worker instance holds its own
     * SimpleDateFormat, which is not thread safe.
     */
    private DateFormat dateTimeFormatter = new SimpleDateFormat("MM/dd/yyyy");
    WidgetController widgetController;
    OneTimeWorkRequest collectDataRequest;
    /**
     * Static switch read by doWork: while true, every run schedules the next one, so setting it
     * false ends the chain after the current run.
     */
    public static boolean isMoonInfoWorkOn = false;

    public MoonInfoWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // The controller supplies fusedLocationClient and receives moonRiseSetWorkId for the next
        // queued run.
        widgetController = WidgetController.getInstance(context);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Only starts the lookup; results are posted later from the callback, so this run returns
        // success whether or not a location ever arrives.
        getLocation();
        if (!isMoonInfoWorkOn) {
            return Result.success();
        }
        collectDataRequest = new OneTimeWorkRequest.Builder(MoonInfoWorker.class).setInitialDelay(10000, TimeUnit.MILLISECONDS).build();
        // REPLACE cancels any still-pending "data_collection" request, keeping at most one future
        // run queued.
        WorkManager.getInstance(getApplicationContext()).enqueueUniqueWork("data_collection", ExistingWorkPolicy.REPLACE, collectDataRequest);
        // The controller keeps the newest id; because of REPLACE, earlier ids refer to cancelled
        // work.
        widgetController.moonRiseSetWorkId = collectDataRequest.getId();
        return Result.success();
    }

    private void getLocation() {
        boolean fineLocationApproved = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarseLocationApproved = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // Either permission is enough; with neither granted, nothing is computed or posted for
        // this run.
        if (fineLocationApproved ||coarseLocationApproved) {
                widgetController.fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // getLastLocation can deliver null when no fix is cached; the run then
                        // posts nothing.
                        if (location != null) {
                            Log.d("PERFORMANCE", " location");
                            getMoonRiseSet(location);
                        }
                    }
                });

        }
    }

    /**
     * Uses one GregorianCalendar set to the current time, so rise/set strings, azimuth, altitude
     * and the date all refer to the same instant.
     */
    public void getMoonRiseSet(Location location) {
        MoonInfoVO vo = new MoonInfoVO();
        vo.latLng = new LatLng(location.getLatitude(), location.getLongitude());
        GregorianCalendar calendar = new GregorianCalendar();
        Mooninfo phaseInfo = Mooninfo.getPhaseInfo(calendar, location.getLatitude(), location.getLongitude());
        getMoonRiseSetInfo(calendar, phaseInfo, vo);
        MoonAzimuthAltitude moonAzimuthAltitude = new MoonAzimuthAltitude();
        double [] moonData = moonAzimuthAltitude.getMoonAzimuthAltitude(calendar, vo.latLng);
        vo.azimuth = moonData[0];
        vo.altitude = moonData[1];
        // phase is treated as one-based: phase 1 reads MoonPhases.phases[0].
        vo.moonPhase = getApplicationContext().getResources().getString(MoonPhases.phases[phaseInfo.phase-1]);
        EventBus.getDefault().post(vo);
    }

    /**
     * Reads rise and set as [hour, minute] in 24-hour form, where hour -1 means no event and is
     * shown as "-:-".
     */
    public void getMoonRiseSetInfo(GregorianCalendar calendar, Mooninfo phaseInfo, MoonInfoVO vo) {
        GregorianCalendar nextDay = (GregorianCalendar) calendar.clone();
        nextDay.add(GregorianCalendar.DATE, 1);
        String riseTime = null, setTime = null;
        // When both hours are -1, both strings become "-:-"; otherwise rise and set are handled
        // independently below.
        if (phaseInfo.rise[0] == -1f && phaseInfo.set[0] == -1f) {
            riseTime = "-:-";
            setTime = "-:-";
        } else {
            if (phaseInfo.rise[0] != -1f) {
                String rise_unit;
                // Hours of 12 and above take the pm string, so 12.x reads as pm and 0.x as am.
                if (phaseInfo.rise[0] >= 12) {
                    rise_unit = getApplicationContext().getResources().getString(R.string.pm);
                } else {
                    rise_unit = getApplicationContext().getResources().getString(R.string.am);
                }

                // convert 24-hour time to 12-hour time
                int AMPM_hour;
                // The test is strictly greater, so 12.x stays 12 while 14.5 truncates to 2; 0.x
                // truncates to 0, which becomes 12 below, giving 12:05 am for [0, 5].
                if (phaseInfo.rise[0] > 12) {
                    AMPM_hour = (int) (phaseInfo.rise[0] - 12);
                } else {
                    AMPM_hour = (int) (phaseInfo.rise[0]);
                }
                // midnight rounding
                if (AMPM_hour == 0) {
                    AMPM_hour = 12;
                }

                if (!MoonApplication.use24HourClock) {
                    // Example: rise [14, 7] gives "2:07" plus the pm string; the minute is
                    // truncated and zero-padded to two digits.
                    riseTime = String.format("%d:%02d %s", AMPM_hour, (int) phaseInfo.rise[1], rise_unit);
                } else {
                    // 24-hour mode ignores AMPM_hour and prints the truncated raw hour, so [14, 7]
                    // gives "14:07".
                    riseTime = String.format("%d:%02d", (int) phaseInfo.rise[0], (int) phaseInfo.rise[1]);
                }
            } else {
                riseTime = "-:-";
            }

            if (phaseInfo.set[0] != -1f) {
                String set_unit;
                if (phaseInfo.set[0] >= 12) {
                    set_unit = getApplicationContext().getResources().getString(R.string.pm);
                } else {
                    set_unit = getApplicationContext().getResources().getString(R.string.am);
                }

                // convert 24-hour time to 12-hour time
                int AMPM_hour;
                // Same conversion as for rise: set [23, 45] gives 11:45 pm, or 23:45 with the
                // 24-hour clock.
                if (phaseInfo.set[0] > 12) {
                    AMPM_hour = (int) (phaseInfo.set[0] - 12);
                } else {
                    AMPM_hour = (int) (phaseInfo.set[0]);
                }
                // midnight rounding
                if (AMPM_hour == 0) {
                    AMPM_hour = 12;
                }
                if (!MoonApplication.use24HourClock) {
                    setTime = String.format("%d:%02d %s", AMPM_hour, (int) phaseInfo.set[1], set_unit);
                } else {
                    setTime = String.format("%d:%02d", (int) phaseInfo.set[0], (int) phaseInfo.set[1]);
                }
            } else {
                setTime = "-:-";
            }
        }
        // Every branch above assigns both strings, so these checks only guarantee the fields are
        // never null.
        vo.riseTimeStr = riseTime == null ? "-:-" : riseTime;
        vo.setTimeStr = setTime == null ? "-:-" : setTime;

        Date currentDate = calendar.getTime();
        // Formats the same instant used for the calculations, so dateStr always matches the rise
        // and set values.
        String currentDateStr = dateTimeFormatter.format(currentDate);
        vo.dateStr = currentDateStr == null ? "" : currentDateStr;
    }
}
