package com.pelmelix.m2appinsight.sdk;

import com.pelmelix.m2appinsight.sdk.data.ChartDataProvider;
import com.pelmelix.m2appinsight.sdk.data.DatabaseHelper;
import com.pelmelix.m2appinsight.sdk.vo.ReportApplicationListItemVO;
import com.pelmelix.m2appinsight.sdk.vo.database.AppRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * A public class to return ranked list of applications for various metrics.
 */

public class M2AppInsightReportsInterface {


	/**
	 * Returns whatever the database helper ranks as its top five, with no parameters or filtering
	 * applied here.
	 */
	public static ArrayList<AppRecord> getTopFiveResourceScoringApps() {
		return DatabaseHelper.getInstance().getTopFiveResourceScoringApps();
	}

	/**
	 * Get top data consumers for the given time range and chart type.
	 *
	 * @param chartType           indicates chart type
	 * @param timeIntervalInMilli indicates time range in milliseconds
	 * @return ArrayList<ReportApplicationListItemVO> object; if the chart type
	 * is not known, returns null.
	 */
	public static ArrayList<ReportApplicationListItemVO> getTopDataConsumers(int chartType,
																			 long timeIntervalInMilli) {
		// A null column name means the chart type is unknown, and the method returns null without
		// running any query.
		String columnName = getDatabaseTopDataConsumerString(chartType);

		if (columnName != null) {
			return ChartDataProvider.getInstance().queryTopDataConsumers(columnName, timeIntervalInMilli);
		} else {
			return null;
		}
	}

	/**
	 * Get top data consumers for the given time range and column name.
	 *
	 * @param columnName          name of the database column
	 * @param timeIntervalInMilli indicates time range in milliseconds
	 * @return ArrayList<ReportApplicationListItemVO> object
	 */
	public static ArrayList<ReportApplicationListItemVO> getTopDataConsumers(String columnName,
																			 long timeIntervalInMilli) {
		// Unlike the int overload, this one does no mapping or null check. The string is passed on
		// unchanged, so callers can use the expression forms produced by the mappers.
		return ChartDataProvider.getInstance().queryTopDataConsumers(columnName, timeIntervalInMilli);
	}

	/**
	 * Get top five consumers for the ranking type indicated in chartType
	 * between startTime and endTime.
	 *
	 * @param chartType indicates chart type
	 * @param startTime startTime and endTime in milliSeconds
	 * @param endTime
	 * @return ArrayList<ReportApplicationListItemVO> object; if the chart type
	 * is not known, returns null.
	 */
	public static ArrayList<ReportApplicationListItemVO> getTopFiveConsumersOfMetric(int chartType,
																					 long startTime, long endTime) {
		// This uses the same mapping as getTopConsumersOfMetric, so both methods accept the same
		// chart type codes, 0 to 12.
		String columnName = getDatabaseTopDataMetricString(chartType);

		if (columnName != null) {
			return ChartDataProvider.getInstance().queryTopFiveConsumersOfMetric(columnName, startTime, endTime);
		} else {
			return null;
		}
	}

	/**
	 * Get top five consumers for the ranking type indicated in columnName
	 * between startTime and endTime.
	 *
	 * @param columnName name of the database column
	 * @param startTime  startTime and endTime in milliSeconds
	 * @param endTime
	 * @return ArrayList<ReportApplicationListItemVO> object
	 */
	public static ArrayList<ReportApplicationListItemVO> getTopFiveConsumersOfMetric(String columnName,
																					 long startTime, long endTime) {
		// The column name is forwarded exactly as given. Nothing here checks it against the known
		// metric names.
		return ChartDataProvider.getInstance().queryTopFiveConsumersOfMetric(columnName, startTime, endTime);
	}

	/**
	 * Get top consumers for the ranking type indicated in chartType
	 * between startTime and endTime.
	 *
	 * @param chartType indicates chart type
	 * @param startTime startTime and endTime in milliSeconds
	 * @param endTime
	 * @param sysApps   Indicates whether to include system applications or not.
	 * @return ArrayList<ReportApplicationListItemVO> object; if the chart type
	 * is not known, returns null.
	 */
	public static ArrayList<ReportApplicationListItemVO> getTopConsumersOfMetric(int chartType,
																				 long startTime, long endTime, boolean sysApps) {

		String columnName = getDatabaseTopDataMetricString(chartType);

		if (columnName != null) {
			return ChartDataProvider.getInstance().queryTopConsumersOfMetric(columnName, startTime, endTime, sysApps);
		} else {
			return null;
		}
	}

	/**
	 * Get top consumers for the ranking type indicated in columnName
	 * between startTime and endTime.
	 *
	 * @param columnName name of the database column
	 * @param startTime  startTime and endTime in milliSeconds
	 * @param endTime
	 * @param sysApps    Indicates whether to include system applications or not.
	 * @return ArrayList<ReportApplicationListItemVO> object
	 */
	public static ArrayList<ReportApplicationListItemVO> getTopConsumersOfMetric(String columnName,
																				 long startTime, long endTime, boolean sysApps) {

		// The column name is forwarded without validation, along with the sysApps flag.
		return ChartDataProvider.getInstance().queryTopConsumersOfMetric(columnName, startTime, endTime, sysApps);
	}

	/**
	 * Get the top apps ranked by a particular report metric.
	 *
	 * @param chartType indicates chart type
	 * @return list of apps; if the chart type is not known, returns null.
	 */
	public static List<ReportApplicationListItemVO> getTopAppsForReport(int chartType) {
		// This runs through DatabaseHelper, whereas the other ranked queries go through
		// ChartDataProvider.
		String columnName = getDatabaseReportMetricString(chartType);

		if (columnName != null) {
			return DatabaseHelper.getInstance().getTopAppsForReport(columnName);
		} else {
			return null;
		}

	}

	/**
	 * Get the top apps ranked by a particular report metric.
	 *
	 * @param columnName name of the database column
	 * @return list of apps
	 */
	public static List<ReportApplicationListItemVO> getTopAppsForReport(String columnName) {
		// The column name reaches DatabaseHelper exactly as given.
		return DatabaseHelper.getInstance().getTopAppsForReport(columnName);
	}

	/**
	 * Get top five resource consumers for the ranking type indicated in
	 * chartType between startTime and endTime.
	 *
	 * @param chartType indicates chart type
	 * @param startTime start of the window in milliseconds
	 * @param endTime   end of the window in milliseconds
	 * @return ArrayList<ReportApplicationListItemVO> object; if the chart type
	 * is not known, returns null.
	 */
	public static ArrayList<ReportApplicationListItemVO> getTopFiveResourceConsumers(int chartType,
																					 long startTime, long endTime) {
		// This uses the resource mapping, so only chart types 5 to 11 give a result and every
		// other value returns null.
		String columnName = getDatabaseReportResourceMetricString(chartType);

		if (columnName != null) {
			return ChartDataProvider.getInstance().queryTopFiveResourceConsumers(columnName, startTime, endTime);
		} else {
			return null;
		}
	}

	/**
	 * Get top five resource consumers for the ranking type indicated in
	 * columnName between startTime and endTime.
	 *
	 * @param columnName name of the database column
	 * @param startTime  start of the window in milliseconds
	 * @param endTime    end of the window in milliseconds
	 * @return ArrayList<ReportApplicationListItemVO> object
	 */
	public static ArrayList<ReportApplicationListItemVO> getTopFiveResourceConsumers(String columnName,
																					 long startTime, long endTime) {
		// The column name is forwarded without validation.
		return ChartDataProvider.getInstance().queryTopFiveResourceConsumers(columnName, startTime, endTime);
	}

	/**
	 * Get top resource consumers for the ranking type indicated in chartType
	 * between startTime and endTime.
	 *
	 * @param chartType      indicates chart type
	 * @param startTime      start of the window in milliseconds
	 * @param endTime        end of the window in milliseconds
	 * @param isDebugAllowed debug flag passed on to the query
	 * @param sysApps        Indicates whether to include system applications or not.
	 * @return ArrayList<ReportApplicationListItemVO> object; if the chart type
	 * is not known, returns null.
	 */
	public static ArrayList<ReportApplicationListItemVO> getTopResourceConsumers(int chartType,
																				 long startTime, long endTime, boolean isDebugAllowed, boolean sysApps) {

		// This uses the same resource mapping as getTopFiveResourceConsumers, so only codes 5 to
		// 11 are valid here as well.
		String columnName = getDatabaseReportResourceMetricString(chartType);

		if (columnName != null) {
			return ChartDataProvider.getInstance().queryTopResourceConsumers(columnName, startTime, endTime, isDebugAllowed, sysApps);
		} else {
			return null;
		}
	}

	/**
	 * Get top resource consumers for the ranking type indicated in columnName
	 * between startTime and endTime.
	 *
	 * @param columnName     name of the database column
	 * @param startTime      start of the window in milliseconds
	 * @param endTime        end of the window in milliseconds
	 * @param isDebugAllowed debug flag passed on to the query
	 * @param sysApps        Indicates whether to include system applications or not.
	 * @return ArrayList<ReportApplicationListItemVO> object
	 */
	public static ArrayList<ReportApplicationListItemVO> getTopResourceConsumers(String columnName,
																				 long startTime, long endTime, boolean isDebugAllowed, boolean sysApps) {

		// The column name is forwarded without validation, together with both flags.
		return ChartDataProvider.getInstance().queryTopResourceConsumers(columnName, startTime, endTime, isDebugAllowed, sysApps);
	}

	/**
	 * Boxed Long bounds are passed straight to the helper, so any null handling is left to it.
	 */
	public static Double[] getWifiVsMobileData(Long startTime, Long endTime) {
		return DatabaseHelper.getInstance().getWifiVsMobileData(startTime, endTime);
	}

	/**
	 * @param chartType => chart type
	 * @return Name of the database column.
	 */
	private static String getDatabaseTopDataConsumerString(int chartType) {
		String name = null;

		switch (chartType) {
			case 0:
				name = "total_data";
				break;
			case 1:
				name = "mobile";
				break;
			case 2:
				name = "wifi";
				break;
			default:
				break;
		}

		return name;
	}

	/**
	 * @param chartType => chart type
	 * @return name of the column that needs to be sorted in the table.
	 */
	private static String getDatabaseTopDataMetricString(int chartType) {
		String name = null;
		switch (chartType) {
			case 0:
				name = "battery";
				break;
			case 1:
				name = "back_battery";
				break;
			case 2:
				// This value is an expression, not a column name: it sums battery and the
				// back_battery column of whatever table the query aliases as "l", so it only works
				// where the query defines that alias.
				name = "battery + l.back_battery";
				break;
			case 3:
				name = "data";
				break;
			case 4:
				name = "back_data";
				break;
			case 5:
				name = "total_data";
				break;
			case 6:
				name = "front_run_time";
				break;
			case 7:
				name = "back_run_time";
				break;
			case 8:
				name = "run_time";
				break;
			case 9:
				name = "memory";
				break;
			case 10:
				name = "cpu";
				break;
			case 11:
				name = "back_cpu";
				break;
			case 12:
				name = "all_cpu";
				break;
		}

		return name;
	}

	/**
	 * @param chartType => chart type
	 * @return name of the column that needs to be sorted in the table.
	 */
	private static String getDatabaseReportMetricString(int chartType) {
		String name = null;
		switch (chartType) {
			case 0:
				// number of spaces in the analytics column
				name = "(LENGTH(analytics) - LENGTH(REPLACE(analytics, ' ', '')))";
				break;
			case 1:
				name = "crash_count";
				break;
			case 2:
				name = "permission_weight";
				break;
			case 3:
				name = "apk_size";
				break;
			case 4:
				name = "update_frequency";
				break;
		}

		return name;
	}

	/**
	 * @param chartType => chart type
	 * @return name of the column that needs to be sorted in the table.
	 */
	private static String getDatabaseReportResourceMetricString(int chartType) {
		String name = null;
		switch (chartType) {
			case 5:
				name = "battery";
				break;
			case 6:
				name = "back_battery";
				break;
			case 7:
				name = "all_battery";
				break;
			case 8:
				name = "cpu";
				break;
			case 9:
				name = "back_cpu";
				break;
			case 10:
				name = "all_cpu";
				break;
			case 11:
				name = "memory";
				break;
		}
		return name;
	}


}
