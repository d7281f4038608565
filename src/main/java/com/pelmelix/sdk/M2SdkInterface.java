package com.pelmelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.pelmelix.sdk.c.a;
import com.pelmelix.sdk.d.d;
import com.pelmelix.sdk.d.e;
import com.pelmelix.sdk.events.TestBaseEvent;
import com.pelmelix.sdk.events.TestErrorEvent;
import com.pelmelix.sdk.g.b;
import com.pelmelix.sdk.utility.M2SdkLogger;
import com.pelmelix.sdk.utility.f;
import com.pelmelix.sdk.utility.g;
import com.pelmelix.sdk.utility.l;
import com.pelmelix.sdk.vo.DeviceBatteryInfo;
import com.pelmelix.sdk.vo.LocationEx;
import com.pelmelix.sdk.vo.MobileNetworkSignalInfo;
import com.pelmelix.sdk.vo.NetworkDiagnosticTestConfig;
import com.pelmelix.sdk.vo.NetworkDiagnosticTestResults;
import com.pelmelix.sdk.vo.m;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class M2SdkInterface {
    private static final String TAG = M2SdkInterface.class.getSimpleName();

    private static M2SdkLogger logger = M2SdkLogger.getLogger();


    /**
     * Any exception while reading setup state is printed and reported as false, so callers cannot
     * tell "not complete" from "could not check".
     */
    public static boolean isInitialSetupComplete() {
        boolean isComplete = false;
        try {
            isComplete = a.w().h();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isComplete;
    }

    /**
     * Check the earliest run date of the current DB
     *
     * @return The earliest run date
     */
    public static int checkEarliestRunDate(boolean bMonitor) {
        e modelManager = e.l();
        return modelManager.a(bMonitor);
    }

    /**
     * Check the latest run date of the current DB
     *
     * @return The latest run date
     */
    public static int checkLatestRunDate(boolean bMonitor) {
        e modelManager = e.l();
        return modelManager.b(bMonitor);
    }

    /**
     * Fetches the current NDTResults that is running NDT.
     *
     * @return the current NetworkDiagnosticTestResults
     */
    public static NetworkDiagnosticTestResults getCurrentNDTTestObject() {
        final l testRunner =
                l.a(a.v());
        return testRunner.b();
    }

    /**
     * Fetches the last TestEvent object that NDT produced.
     *
     * @return TestBaseEvent
     */
    public static TestBaseEvent getLastNDTEvent() {
        final l testRunner =
                l.a(a.v());
        return testRunner.c();
    }

    /**
     * @param minLatitude    min latitude
     * @param maxLatitude    max latitude
     * @param minLongitude   min longitude
     * @param maxLongitude   max longitude
     * @param carrierName    Carrier name
     * @param subscriptionId Subscription id of subscription information
     * @param startTime      start time
     * @param endTime        end time
     * @return Current Database information
     */
    public static ArrayList<MobileNetworkSignalInfo> getMobileSignalInfoEntries(float minLatitude, float maxLatitude,
                                                                                float minLongitude, float maxLongitude,
                                                                                String carrierName, Integer subscriptionId,
                                                                                Long startTime, Long endTime) {
        final e modelManager =
                e.l();
        return modelManager.a(minLatitude, maxLatitude, minLongitude, maxLongitude, carrierName, subscriptionId,
                startTime, endTime);
    }

    /**
     * @param startTime start time
     * @param endTime   end time
     * @return Current Database information
     */
    public static ArrayList<MobileNetworkSignalInfo> getMobileSignalEntries(long startTime, long endTime) {
        final e modelManager =
                e.l();
        return modelManager.a(startTime, endTime);
    }

    /**
     * @param startTime start time
     * @param endTime   end time
     * @return Current Database information
     */
    public static ArrayList<MobileNetworkSignalInfo> getNoSignalEntries(long startTime, long endTime) {
        e modelManager;
        modelManager = e.l();
        return modelManager.b(startTime, endTime);
    }

    /**
     * Return the network diagnostic test results between specific periods
     *
     * @param startTime  The test end time higher than the start time
     * @param endTime    The test end time lower than the end time
     * @param testType   Test type
     * @param testStage  Test stage
     * @return Current Database information
     */
    public static ArrayList<NetworkDiagnosticTestResults> getNetworkDiagnosticTestResults(long startTime,long endTime, Integer testType, Integer testStage) {
        final e modelManager =
                e.l();
        // The fifth argument is always null here, so callers of this method never set it.
        return modelManager.a(startTime, endTime, testType, testStage, null);
    }

    /**
     * The latest device information is queried and returned
     *
     * @return DeviceInfo object
     */
    public static com.pelmelix.sdk.vo.n.b getDeviceInfo() {
        e modelManager;
        modelManager = e.l();
        return modelManager.d();
    }

    /**
     * Return the most recent power information
     *
     * @return current power information
     */
    public static DeviceBatteryInfo getDeviceBatteryInfo() {
        final b monitoringManager =
                b.i();
        // Returns the monitoring manager's field directly, not a copy, so changes the caller makes
        // to the returned object are seen by that manager.
        return monitoringManager.t;
    }

    /**
     * The latest Wifi information is queried and returned
     *
     * @return list of Wifi network information
     */
    public static List<m> getWifiNetworkInfo() {
        e modelManager;
        modelManager = e.l();
        // Passes null and false, so no filter argument from the caller is applied.
        return modelManager.a(null, false);
    }

    /**
     * Runs only when a location is given and no test is running; otherwise posts a TestErrorEvent
     * and returns -1 instead of a test id.
     */
    public static long runManualThroughputTest(Context context, NetworkDiagnosticTestConfig networkDiagnosticTestConfig,
                                               Location loc) {

        f testRunner = f.j();
        if (loc != null && !testRunner.c()) {
            logger.d("Throughput", "Run manual test");
            // The running flag is set before the test is started, so a second call made meanwhile
            // takes the error branch rather than starting a parallel test.
            testRunner.a(true);
            g signalParser = g.e(context);
            // A fresh config is built from only the caller's testType and maxDataSize, so other
            // fields of the passed config are not carried into the test.
            NetworkDiagnosticTestConfig config = new NetworkDiagnosticTestConfig(networkDiagnosticTestConfig.testType,
                    networkDiagnosticTestConfig.maxDataSize);
            MobileNetworkSignalInfo signalInfo = signalParser.a(null, true);
            return l.a(context).a(config, signalInfo, loc);
        } else {
            TestErrorEvent event;
            // The fourth TestErrorEvent argument tells the causes apart: 0 for a missing location,
            // 1 for a test already running. A null location is checked first, so it wins when both
            // hold.
            if (loc == null) {
                event = new TestErrorEvent(-1, System.currentTimeMillis(), -1, 0, "Location null", -1, -1);
            } else {
                event = new TestErrorEvent(-1, System.currentTimeMillis(), -1, 1, "Test is already running", -1, -1);
            }
            EventBus.getDefault().post(event);
            logger.d("Throughput", "Test already in progress or location null, do not run manual test");
            // -1 is the failure value; callers should treat any other value as the id of the
            // started test.
            return -1L;
        }
    }

    /**
     * Return the earliest run date of the current database
     */
    public static long getEarliestRunDate() {
        return e.l().f();
    }

    /**
     * Information to display in the internal log
     */
    public static void printDebug() {
        // Logs debug state only: per-key collection cycle counts, then the files in the app's
        // files, databases and shared_prefs directories, then the number of location points.
        SharedPreferences sharedPreferences = a.v().getSharedPreferences("MonitoringStats",
                Context.MODE_PRIVATE);

        String prefKey = "MONITORING_STATS_REPORT_KEYS";

        String keysString = sharedPreferences.getString (prefKey, "");

        // An empty stored string means no report keys, so the per-key loop is skipped.
        if ( !keysString.equalsIgnoreCase ("")) {
            // Keys are stored as one space-separated string; a key that contains a space would be
            // split in two.
            String[] keys = keysString.split(" ");

            ArrayList<String> keysArray = new ArrayList<> (Arrays.asList(keys));

            for (int i = 0; i < keysArray.size(); i++) {
                String key = keysArray.get(i);

                // A key with no stored cycle count logs 0.
                long cycles = sharedPreferences.getInt(key + com.pelmelix.sdk.utility.e.b.SERVICE_MONITORING_DATA_COLLECTION_CYCLES,
                        0);

                logger.v(TAG, "Data Collection Cycles", "Key: " + key + " - Cycles: " + cycles);
            }
        }

        // The 12-hour "hh" with "a" gives times like "05/03/2024 01:15:30 PM"; Locale.US keeps the
        // AM/PM marker in English whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US);

        File dir = a.v().getFilesDir();

        File[] files = dir.listFiles();

        logger.v(TAG, "Local File", dir.getPath());

        // listFiles returns null when the directory does not exist or cannot be read, so each
        // listing is guarded.
        if (files != null) {
            for (File file : files) {
                logger.v(TAG, "Local File",
                        file.getName() + ", " + file.length() + ", " + sdf.format(file.lastModified()));
            }
        }

        // getDataDir needs API level 24 or higher.
        File dir2 = new File(a.v().getDataDir(), "databases");

        File[] files2 = dir2.listFiles();

        logger.v(TAG, "Local File", dir2.getPath());

        if (files2 != null) {
            for (File file : files2) {
                logger.v(TAG, "Local File",
                        file.getName() + ", " + file.length() + ", " + sdf.format(file.lastModified()));
            }
        }

        File dir3 = new File(a.v().getDataDir(), "shared_prefs");

        File[] files3 = dir3.listFiles();

        logger.v(TAG, "Local File", dir3.getPath());

        if (files3 != null) {
            for (File file : files3) {
                logger.v(TAG, "Local File",
                        file.getName() + ", " + file.length() + ", " + sdf.format(file.lastModified()));
            }
        }

        com.pelmelix.sdk.utility.d locationManager = com.pelmelix.sdk.utility.d.d();

        logger.v(TAG, "Location points", Integer.toString(locationManager.a().size()));
    }


    /**
     * Sets the location of the test with this id through the same test runner that
     * getCurrentNDTTestObject uses.
     */
    public static void updateNDTObjectLocation(long testId, Location loc) {
        final l testRunner = l.a(a.v());
        testRunner.a(testId, loc);
    }

    /**
     * Obtains LocationEx data between specific periods
     * @param startTime  The location data time higher than the start time
     * @param endTime    The location data time lower than the end time
     * @return Current Database information
     */
    public static ArrayList<LocationEx> getLocationLogs(Calendar startTime, Calendar endTime) {
        d locationDataManager =
                new d(e.l());
        // Both Calendars are read as epoch milliseconds, so their time zones do not change the
        // range; a null Calendar throws NullPointerException here.
        return locationDataManager.a(startTime.getTimeInMillis(), endTime.getTimeInMillis());            }
}
