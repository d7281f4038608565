package com.pelmelix.m2appinsight.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.pelmelix.m2appinsight.sdk.db.DatabaseHelper;
import com.pelmelix.m2appinsight.sdk.db.ChartDataProvider;
import com.pelmelix.m2appinsight.sdk.settings.AppSettings;
import com.pelmelix.m2appinsight.sdk.util.Logger;
import com.pelmelix.m2appinsight.sdk.util.LocationHelper;
import com.pelmelix.m2appinsight.sdk.util.StorageDetails;
import com.pelmelix.m2appinsight.sdk.controller.AppMonitorController;
import com.pelmelix.m2appinsight.sdk.vo.AppStorageItemVO;
import com.pelmelix.m2appinsight.sdk.vo.ApplicationLogData;
import com.pelmelix.m2appinsight.sdk.vo.DeviceBatteryInfo;
import com.pelmelix.m2appinsight.sdk.vo.MobileNetworkSignalInfo;
import com.pelmelix.m2appinsight.sdk.vo.ReportApplicationListItemVO;
import com.pelmelix.m2appinsight.sdk.vo.database.ApplicationDataVO;
import com.pelmelix.m2appinsight.sdk.vo.database.AppRecord;
import com.pelmelix.m2appinsight.sdk.vo.database.DbMetadata;
import com.pelmelix.m2appinsight.sdk.vo.database.LogEntry;
import com.pelmelix.m2appinsight.sdk.vo.ChartDataPoint;
import com.pelmelix.m2appinsight.sdk.vo.NotificationAppItemVO;
import com.pelmelix.m2appinsight.sdk.vo.WifiNetworkInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Interface to the database after content has been collected.
 */
public class M2AppInsightInterface
{
    final static String TAG = M2AppInsightInterface.class.getSimpleName();
    /**
     * Fetched once when the class loads and shared by every static method.
     */
    static Logger logger = Logger.getInstance();

    /**
     * Returns a list of apps that have used background data
     ***/
    static public ArrayList<ApplicationDataVO> getBackgroundAppsList()
    {
        AppSettings appSettings = AppSettings.getInstance();
        return appSettings.backgroundApps;
    }

    /**
     * Returns a list of apps that have used any background services
     */
    static public ArrayList<ApplicationDataVO> getAllBackgroundAppsList()
    {
        AppSettings appSettings = AppSettings.getInstance();
        return appSettings.allBackgroundApps;
    }

    /**
     * Returns a sorted list of all the installed applications
     * @param sortBy sort type index
     * @return Sorted list of all installed apps (null for an unknown sort type)
     */
    static public ArrayList<ApplicationDataVO> getSortedApplicationList(int sortBy)
    {
        // Null is returned for an unknown sort index, and an empty list when the query finds no
        // apps.
        String databaseSortString = getDatabaseSortString(sortBy);
        ArrayList<ApplicationDataVO> result = null;
        if(databaseSortString != null)
        {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
            List<AppRecord> apps = databaseHelper.queryApps(databaseSortString);

            result = new ArrayList<>();
            for (AppRecord app : apps)
            {
                // Copies the rows into the declared ArrayList type. The order from the query is
                // kept.
                result.add(app);
            }
        }
        return result;
    }

    /**
     * Gets a list of all applications in db
     * @return list of applications
     */
    static public List<AppRecord> getAllApplications(int sortBy)
    {
        // Stays null when the sort index is unknown.
        List<AppRecord> result = null;
        String databaseSortString = getDatabaseSortString(sortBy);
        if(databaseSortString != null)
        {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
            result = databaseHelper.queryApps(databaseSortString);
        }
        return result;
    }


    /**
     * The sort expression is passed straight through to the query, with no mapping from an index.
     */
    static public List<AppRecord> getAllApplications(String sortBy)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.queryApps(sortBy);
    }

    /**
     * Updates the optOut setting for an app in the database
     * @param optOut value to set
     */
    static public int updateOptOuts(int uid, boolean optOut, boolean optOutBackground)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.updateOptOuts(uid, optOut, optOutBackground);
    }

    /**
     * Gets the current device info from the database
     * @return DbMetadata object
     */
    static public DbMetadata getDeviceInfo()
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getDeviceInfo();
    }

    /**
     * Updates a single application
     * @param  app - Record to be saved in db
     */
    static public int updateApplication(AppRecord app)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.updateApplication(app);
    }

    /**
     * Gets Application record by uid
     */
    static public AppRecord getApplication(int uid)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getApplication(uid);
    }

    /**
     * Reset the bool if notification viewed
     */
    static public void resetViewedNotifications()
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        databaseHelper.resetViewedNotifications();
    }

    /**
     * Counts the flags associated with the specified metric
     * @param metric - metric type
     * @return - counted flag
     */
    static public int countFlags(int metric)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.countFlags(metric);
    }

    /**
     * Return a count of all excluded apps
     * @return - count of excluded
     */
    static public int countExcludedApps()
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.countExcludedApps();
    }

    /**
     * Given a metric type - return the count of the apps that have a
     * notification associated with that metric type
     * @param metric The metric type index
     * @return - count of notifications for metric (-1 if not found)
     */
    static public int getAppNotificationsCountOfMetric(int metric)
    {
        String boolFlagType = getDatabaseMetricString(metric);
        if(boolFlagType != null)
        {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
            // The bare stem is passed here, without the "bool_" prefix used by the flag read and
            // update methods.
            return databaseHelper.countNotificationsByMetric(boolFlagType);
        }
        else
        {
            // -1 marks an unknown metric index, which is distinct from a real count of 0.
            return -1;
        }
    }

    /**
     * Set's the red param for the metric based on type while allowing optional string param
     */
    static public void setRedMetricFlags(String metric, int value, String metricStr, String threshold)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        databaseHelper.setRedMetricFlags(metric, value, metricStr, threshold);
    }

    /**
     * Gets the app count of apps that have a bool value flag on specified metric
     * @param metric None boolean metric
     * @return Count of metric flag found
     */
    static public int getRedAppCountByMetric(String metric)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getRedAppCountByMetric(metric);
    }

    /**
     * Get the application UID by a given flag condition (Ex. excluded)
     */
    static public int getApplicationUIDByFlagType(int column)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getApplicationUIDByFlagType(column);
    }

    /**
     * Get the application UID by a given flag condition (Ex. excluded)
     * @param value The value to check
     */
    static public int getApplicationUIDByFlagType(int colName, int value)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getApplicationUIDByFlagType(colName, value);
    }

    /**
     * Get's the excluded flag on a application
     * @param uid The uid of the app to query
     * @return excluded flag
     */
    static public int getExcluded(String uid)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getExcluded(uid);
    }

    /**
     * Updates the category id for a specified app
     */
    static public void updateAppCategory(int uid, int categoryId)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        databaseHelper.updateAppCategory(uid, categoryId);
    }

    /**
     * Returns a list of applications ranked for the specified category
     */
    static public List<AppRecord> getCategoryRankApplications(int category)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getCategoryRankApplications(category);
    }

    /**
     * Set's the excluded flag on a application
     */
    static public void setExcluded(String uid,int value)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        databaseHelper.setExcluded(uid, value);
    }

    /**
     * Returns a app notification flag for boolean metric specified
     */
    static public boolean getAppMetricNotificationFlag(int metric,int uid)
    {
        String boolFlagType = getDatabaseMetricString(metric);
        if(boolFlagType != null)
        {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
            // Flag columns are the metric stem with a "bool_" prefix, so metric 0 reads
            // "bool_battery".
            return databaseHelper.getAppMetricNotificationFlag("bool_" + boolFlagType, uid);
        }
        else
        {
            return false;
        }
    }

    /**
     * This overload takes the full column name, so the caller must supply any "bool_" prefix
     * itself.
     */
    static public boolean getAppMetricNotificationFlag(String metric,int uid)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getAppMetricNotificationFlag(metric, uid);
    }

    /**
     * Updates a boolean metric flag in application table
     */
    static public void updateAppMetricNotificationFlag(int metric,int uid,int value)
    {
        // An unknown metric index makes this a silent no-op.
        String boolFlagType = getDatabaseMetricString(metric);
        if(boolFlagType != null)
        {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
            databaseHelper.updateAppMetricNotificationFlag("bool_" + boolFlagType, uid, value);
        }
    }

    /**
     * The column name is used exactly as given, and no prefix is added.
     */
    static public void updateAppMetricNotificationFlag(String boolFlagType,int uid,int value)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        databaseHelper.updateAppMetricNotificationFlag(boolFlagType, uid, value);
    }

    /**
     * Returns the total count of applications in db
     * @return count of applications
     */
    static public int countApplications()
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.countApplications();
    }

    /**
     * Returns the count of unused applications in the db
     * @return count of unused apps
     */
    static public int countUnusedApplications()
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.countUnusedApplications();
    }

    /**
     * Get's the count of log entries in time frame
     * @param start time frame start time
     * @param end end time
     */
    static public int countLogEntriesInTimeFrame(Long start, Long end)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.countLogEntriesInTimeFrame(start, end);
    }

    /**
     * query for apps that have notifications greater than the score
     * @param cutOffScore - Cut off score to compare notifications to
     * @return list of applications
     */
    static public ArrayList<NotificationAppItemVO> getAppNotifications(int cutOffScore)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getAppNotifications(cutOffScore);
    }

    /**
     * Returns  a notification vo for a single application
     */
    static public NotificationAppItemVO getNotificationAppItemVO(int uid)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getNotificationAppItemVO(uid);
    }

    /**
     * Gets summation of data for the last weeks
     */
    static public double getLastWeeksData(int uid)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getLastWeeksData(uid);
    }

    /**
     * Gets summation of background data for the last weeks
     */
    static public double getLastWeeksBackData(int uid)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getLastWeeksBackData(uid);
    }

    /**
     * Gets summation of wifi data for the last weeks
     */
    static public double getLastWeeksWifiData(int uid)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getLastWeeksWifiData(uid);
    }

    /**
     * Gets summation of mobile data for the last weeks
     */
    static public double getLastWeeksMobileData(int uid)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getLastWeeksMobileData(uid);
    }

    /**
     * Returns the flag saved for permission type
     * @param permissionType Type of permission
     * @return Flag as boolean
     */
    static public boolean checkPermissionFlag(String permissionType)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.checkPermissionFlag(permissionType);
    }

    /**
     * Returns the date of the oldest recorded entry
     * @return date as long
     */
    static public long getEarliestRunDate()
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getEarliestRunDate();
    }

    /**
     * @param onlyThirdParty - true or false - should we consider system apps
     */
    static public int checkEarliestRunDate(boolean onlyThirdParty)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.checkEarliestRunDate(onlyThirdParty);
    }

    /**
     * @param onlyThirdParty - true or false - should we consider system apps
     */
    static public int checkLatestRunDate(boolean onlyThirdParty)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.checkLatestRunDate(onlyThirdParty);
    }

    /**
     * Returns the count of unused apps
     */
    static public int countUnusedApps()
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.countUnusedApps();
    }

    /**
     * Returns total data used for application within timeframe
     */
    static public Double getDataUsage(int uid, Long timeFrame)
    {
        ChartDataProvider chartDataProvider = ChartDataProvider.getInstance();
        return chartDataProvider.getDataUsage(uid,timeFrame);
    }

    /**
     * Returns total battery used for application within timeframe
     */
    static public Double getBatteryUsage(int uid, Long timeFrame)
    {
        ChartDataProvider chartDataProvider = ChartDataProvider.getInstance();
        return chartDataProvider.getBatteryUsage(uid, timeFrame);
    }

    /**
     * Returns array for the chart
     */
    static public ArrayList<ChartDataPoint> getMetricChartData(int uid, int colQuery)
    {
        String databaseChartDataString = getDatabaseChartDataString(colQuery);
        if(databaseChartDataString != null)
        {
            ChartDataProvider chartDataProvider = ChartDataProvider.getInstance();
            return  chartDataProvider.getChartData(uid, databaseChartDataString);
        }
        // Null means the chart index was not recognised.
        return  null;
    }

    /**
     * Creates a temporary list of items to display on the report content page
     * @param timeRange: Time range to query for (Daily, Weekly, Monthly, All)
     * @param getBackgroundApps: True if we are to get only background apps, false for all apps
     * @param getThirdPartyOnly: True if we are to include only user installed apps
     * @return List of apps matching the specified criteria
     */
    static public ArrayList<ReportApplicationListItemVO> getTempAppList(String timeRange, boolean getBackgroundApps, boolean getThirdPartyOnly)
    {
        ChartDataProvider chartDataProvider = ChartDataProvider.getInstance();
        return chartDataProvider.getTempAppList(timeRange, getBackgroundApps, getThirdPartyOnly);
    }

    /**
     * Get's the number of log entries that are ready to transmit
     * @return number of entries
     */
    static public int getLogTransmitEntriesCount(Long transmitStart, Long transmitEnd)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getLogTransmitEntriesCount(transmitStart, transmitEnd);
    }

    /**
     * Get's a list of the log entries that will be transmitted
     * @return list of entries
     */
    static public List<LogEntry> getLogEntries(Long transmitStart, Long transmitEnd)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getLogEntries(transmitStart, transmitEnd);
    }

    

    /**
     * Maps a sort index to the ORDER BY expression handed to the database. An index outside 0 to
     * 15 returns null, and callers treat that as "no result" instead of querying.
     */
    static private String getDatabaseSortString(int sortBy)
    {
        String result;
        switch (sortBy)
        {

            case 2:
            {
                result = "background_apps";
                break;
            }
            case 3:
            {
                result = "battery";
                break;
            }
            case 4:
            {
                result = "cpu";
                break;
            }
            case 5:
            {
                result = "crash_count";
                break;
            }
            case 6:
            {
                result = "data";
                break;
            }
            case 7:
            {
                result = "last_time_used";
                break;
            }
            case 15:
            {
                result = "install_date";
                break;
            }
            case 14:
            {
                // Passes "*" as the sort expression.
                result = "*";
                break;
            }
            case 8:
            {
                result = "memory";
                break;
            }
            case 0:
            {
                result = "UPPER(name)";
                break;
            }
            case 10:
            {
                result = "notification_score";
                break;
            }
            case 11:
            {
                result = "permission_weight";
                break;
            }
            case 1:
            {
                // Counts the spaces in the analytics column, so entries are assumed to be
                // space-separated. For example, "a b c" has length 5, or 3 with the spaces
                // removed, which gives 2.
                result = "(LENGTH(analytics) - LENGTH(REPLACE(analytics, ' ', '')))";
                break;
            }
            case 12:
            {
                result = "apk_size";
                break;
            }
            case 13:
            {
                result = "update_frequency";
                break;
            }
            case 9:
            {
                result = "excluded";
                break;
            }

            default:
            {
                result = null;
            }
        }
        return result;
    }

    /**
     * Maps a metric index from 0 to 9 to a column stem. Unknown indexes return null, and callers
     * then skip the database.
     */
    static private String getDatabaseMetricString(int metric)
    {
        String result;

        switch(metric)
        {
            case 0:
            {
                result = "battery";
                break;
            }
            case 2:
            {
                result = "data";
                break;
            }
            case 5:
            {
                result = "analytics";
                break;
            }
            case 6:
            {
                result = "permissions";
                break;
            }
            case 4:
            {
                result = "storage";
                break;
            }
            case 3:
            {
                result = "memory";
                break;
            }
            case 1:
            {
                result = "cpu";
                break;
            }
            case 8:
            {
                result = "crashes";
                break;
            }
            case 7:
            {
                result = "notification";
                break;
            }
            case 9:
            {
                result = "update";
                break;
            }

            default:
            {
                result = null;
            }
        }

        return result;
    }

    /**
     * Maps a chart index from 0 to 5 to a column or expression. Index 2 sums foreground and
     * background battery. Any other index leaves the result null.
     */
    static private String getDatabaseChartDataString(int query)
    {
        String result = null;
        switch(query)
        {
            case 0:
            {
                result = "battery";
                break;
            }
            case 1:
            {
                result =  "back_battery";
                break;
            }
            case 2:
            {
                result =  "(battery + back_battery)";
                break;
            }
            case 3:
            {
                result =  "cpu";
                break;
            }
            case 4:
            {
                result =  "data";
                break;
            }
            case 5:
            {
                result =  "memory";
                break;
            }
        }

        return  result;
    }


    public static ArrayList<ApplicationLogData> getAppData(Long startTime, Long endTime, ArrayList<ApplicationDataVO> applicationItems, boolean runtimeMetricsEnabled)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        ArrayList<ApplicationLogData> applicationLogDataList;
        
        if(Build.VERSION.SDK_INT >= 23)
        {
            // On API 23 and above, foreground run time and per-network data usage come from two
            // separate maps keyed by application id. They are merged into the base rows below, so
            // a row with no map entry keeps the values the base query gave it.
            HashMap<Long, ApplicationLogData> lookUpForegroundMap = databaseHelper.getForegroundRunTimes(startTime, endTime);
            HashMap<Long, ApplicationLogData> lookUpDataMap = databaseHelper.getDataUsageMap(startTime, endTime);
            applicationLogDataList = DatabaseHelper.getInstance().getAppData(startTime, endTime, applicationItems, runtimeMetricsEnabled);

            for (ApplicationLogData applicationLogData : applicationLogDataList)
            {
                // Look up each row by applicationId. A missing key returns null, which leaves the
                // field as loaded.
                if (lookUpForegroundMap.get(applicationLogData.applicationId) != null)
                {
                    applicationLogData.totalForegroundRunTime = lookUpForegroundMap.get(applicationLogData.applicationId).totalForegroundRunTime;
                }

                if (lookUpDataMap.get(applicationLogData.applicationId) != null)
                {
                    applicationLogData.totalMobileBackgroundDataUsage = lookUpDataMap.get(applicationLogData.applicationId).totalMobileBackgroundDataUsage;
                    applicationLogData.totalMobileDataUsage = lookUpDataMap.get(applicationLogData.applicationId).totalMobileDataUsage;
                    applicationLogData.totalWifiBackgroundDataUsage = lookUpDataMap.get(applicationLogData.applicationId).totalWifiBackgroundDataUsage;
                    applicationLogData.totalWifiDataUsage = lookUpDataMap.get(applicationLogData.applicationId).totalWifiDataUsage;
                    // Totals are rebuilt from the merged parts. For example, mobile 10 plus wifi 5
                    // gives totalDataUsage 15; the background total is built the same way from the
                    // two background fields.
                    applicationLogData.totalDataUsage = applicationLogData.totalMobileDataUsage + applicationLogData.totalWifiDataUsage;
                    applicationLogData.totalBackgroundDataUsage = applicationLogData.totalMobileBackgroundDataUsage + applicationLogData.totalWifiBackgroundDataUsage;
                }
            }
        }
        else
        {
            // Below API 23 the base query's rows are returned as is, with no merge.
            applicationLogDataList = DatabaseHelper.getInstance().getAppData(startTime, endTime, applicationItems, runtimeMetricsEnabled);
        }

        return applicationLogDataList;

    }

    public static ArrayList<MobileNetworkSignalInfo> getMobileSignalInfoEntries(float latStart,float latEnd,float lngStart, float lngEnd, String networkType, Integer limit, Long startTime, Long endTime)
    {
        return DatabaseHelper.getInstance().queryMobileSignalInfo(latStart, latEnd, lngStart, lngEnd, networkType, limit, startTime, endTime);

    }
    public static ArrayList<MobileNetworkSignalInfo> getMobileSignalEntries()
    {
        //Get by limit 3000
        return DatabaseHelper.getInstance().queryMobileSignalInfo(3000, null);

    }



    public static ArrayList<WifiNetworkInfo> getWifiNetworkInfo()
    {
        return DatabaseHelper.getInstance().getWifiNetworkInfo();

    }

    public static DeviceBatteryInfo getDeviceBatteryInfo()
    {
        return AppSettings.getInstance().deviceBatteryInfo;
    }


    public static boolean isInitialSetupComplete()
    {
        boolean result;

        // Any exception from the controller is reported as setup not complete, so this never
        // throws.
        try
        {
            AppMonitorController appMonitorController = AppMonitorController.getInstance();
            result = appMonitorController.isInitialSetupComplete();
        }
        catch (Exception e)
        {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    public static ArrayList<AppStorageItemVO> getStorageDetails(ArrayList<String> appNames)
    {
        // Reads storage through the controller's context, so the controller must already hold one.
        ArrayList<AppStorageItemVO> details = new StorageDetails().getStorageItems(appNames, AppMonitorController.getContext());
        return details;
    }

    public static void printDebug()
    {
        /***** GET NETWORK METRICS *****/
        SharedPreferences prefs = AppMonitorController.getContext().getSharedPreferences("MonitoringStats", Context.MODE_PRIVATE);


        String existingKeys = prefs.getString("MONITORING_STATS_REPORT_KEYS", "");
        // The stored keys form one space-separated string, and an empty string means no keys have
        // been recorded yet.
        if(!existingKeys.equalsIgnoreCase(""))
        {
            final ArrayList<String> reportKeys = new ArrayList<>(Arrays.asList(existingKeys.split(" ")));

            for (int x = 0; x < reportKeys.size(); x++)
            {
                String key = reportKeys.get(x);
                // Each per-key counter is stored under the key followed by the fixed suffix.
                long cycleCount = prefs.getInt(key + "service:monitoring:dataCollectionCycles",0);
                logger.debug(TAG, "Data Collection Cycles", "Key: " + key + " - Cycles: " + cycleCount);
            }

        }

        /***** WHAT FILES ARE ON THE PHONE *****/
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US);
        File appFileDir = AppMonitorController.getContext().getFilesDir();
        File[] values = appFileDir.listFiles();
        logger.debug(TAG, "Local File", appFileDir.getPath());
        // listFiles returns null when the directory is missing or unreadable, so those cases log
        // only the path.
        if(values != null)
        {
            for (File parts : values)
            {
                logger.debug(TAG, "Local File", parts.getName() + ", " + parts.length() + ", " + sdf.format(parts.lastModified()));
            }
        }
        File appDir = AppMonitorController.getContext().getDataDir();
        File dbDir = new File(appDir, "databases");
        File[] dbFileParts = dbDir.listFiles();
        logger.debug(TAG, "Local File", dbDir.getPath());
        if(dbFileParts != null)
        {
            for (File parts : dbFileParts)
            {
                logger.debug(TAG, "Local File", parts.getName() + ", " + parts.length() + ", " + sdf.format(parts.lastModified()));
            }
        }

        appFileDir = AppMonitorController.getContext().getDataDir();
        dbDir = new File(appFileDir, "shared_prefs");
        dbFileParts = dbDir.listFiles();
        logger.debug(TAG, "Local File", dbDir.getPath());
        if(dbFileParts != null)
        {
            for (File parts : dbFileParts)
            {
                logger.debug(TAG, "Local File", parts.getName() + ", " + parts.length() + ", " + sdf.format(parts.lastModified()));
            }
        }

        //Get number of locations
        LocationHelper locationHelper = LocationHelper.getInstance(AppMonitorController.getContext());
        logger.debug(TAG, "Location points", Integer.toString(locationHelper.getLocationPoints().size()));
    }

}
