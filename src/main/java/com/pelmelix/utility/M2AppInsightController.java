/*
 * Single shared entry point that initializes and starts the M2AppInsight SDK and manages the
 * runtime permissions it relies on. It checks ordinary permissions, the usage-stats app-op and
 * task visibility according to the Android version, and lists the SDK permissions not yet granted.
 * requestSDKPermission asks for one permission at a time, through the system dialog on a first
 * request or when a rationale applies, and otherwise by opening the app's settings screen. Shared
 * preferences remember which requests were already made, and the Flurry builder records which
 * route was taken.
 */
package com.pelmelix.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelmelix.m2appinsight.sdk.M2AppInsight;

import java.util.ArrayList;
import java.util.List;

public class M2AppInsightController {

	private Context mContext;

	/**
	 * Set by the first constructor call; the constructor throws once it is non-null.
	 */
	private static M2AppInsightController _instance = null;

	/**
	 * Passed to requestPermissions and used to choose which first-request preference key to
	 * update.
	 */
	public final static int REQUEST_CODE_PHONE_STATE = 12341;
	public final static int REQUEST_CODE_ACCESS_LOCATION = 87634;
	public final static int REQUEST_CODE_EXTERNAL_STORAGE = 65345;

	/**
	 * Preference key written true by openPackageUsageStatsSettings and read by showPSUPermission.
	 */
	public static final String SHARED_PREF_TRIED_GETTING_USAGE_STATS = "SHARED_PREF_TRIED_GETTING_USAGE_STATS";

	/**
	 * Preference keys whose absence means that permission has never been requested through the
	 * no-rationale path.
	 */
	public final String PHONE_STATE_FIRST = "PHONE_STATE_FIRST";
	public final String ACCESS_LOCATION_FIRST = "ACCESS_LOCATION_FIRST";
	public final String EXTERNAL_STORAGE_FIRST = "EXTERNAL_STORAGE_FIRST";

	public boolean isRunning = false;

	public FlurryMessageBuilder flurryMessageBuilder;

	/**
	 * Set true when a phone-state request takes the no-rationale path, and reset to false whenever
	 * the system dialog is shown.
	 */
	public boolean checkReadPhonePermissionForFlurry = false;

	public boolean checkAccessLocationPermissionForFlurry = false;

	/**
	 * Set true by openPackageUsageStatsSettings; nothing in this class resets it.
	 */
	public boolean checkPackagePermissionForFlurry = false;

	public boolean checkExternalStoragePermissionForFlurry = false;

	// Singleton: a second instance throws
    public M2AppInsightController(Context mContext) throws Exception {
		if ( _instance != null )
			throw new Exception( "This is a singleton.  Only one instance should be created." );
		_instance = this;
		this.mContext = mContext;
		flurryMessageBuilder = new FlurryMessageBuilder();

	}
	
	/**
	 * Creates the instance on the first call only; a Context passed on later calls is ignored.
	 */
	public static M2AppInsightController getInstance(Context mContext) {
		if (_instance == null)
			try {
				_instance = new M2AppInsightController(mContext);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		return _instance;
	}
	
	public void initializeSDK(String appID) {
		M2AppInsight.initialize(mContext, appID);
	}
	
	/**
	 * Marks the controller as running right after starting monitoring and always returns true.
	 */
	public boolean startM2AppInsightSDK() {

		M2AppInsight.startMonitoring();
		isRunning = true;
		return isRunning;
	}

	/**
	 * Below Android M, buildSDKPermissionsRequest returns null, so this reports true there.
	 */
	public boolean standardSDKPermissionsEnabled() {

		List<String> permissionRequestList;
		permissionRequestList = buildSDKPermissionsRequest();

		if (permissionRequestList == null || permissionRequestList.size() == 0)
			return true;
		else
			return false;
	}

	/**
	 * Before Android M, it uses checkCallingOrSelfPermission and, if that throws, asks the
	 * PackageManager about this package; from M on, it uses checkSelfPermission.
	 */
	public boolean checkPermission(String permission) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			int res = 0;
			try {
				res = mContext.checkCallingOrSelfPermission(permission);
			} catch (RuntimeException e) {
				// Fallback
				PackageManager pm = mContext.getPackageManager();
				res = pm.checkPermission(permission, mContext.getPackageName());
			}
			return (res == PackageManager.PERMISSION_GRANTED);
		} else {
			int hasPermission = mContext.checkSelfPermission(permission);

			if(hasPermission == PackageManager.PERMISSION_GRANTED)
				return true;
			else
				return false;
		}
	}

	/**
	 * Below Lollipop this reports true; otherwise only MODE_ALLOWED counts, so a default or
	 * ignored mode gives false, as does an unresolvable package.
	 */
	public boolean checkPackageUsageStatsPermission() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			return true;
		else {
			try {
				PackageManager packageManager = mContext.getPackageManager();
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
				AppOpsManager appOpsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
				int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
						applicationInfo.uid, applicationInfo.packageName);
				return (mode == AppOpsManager.MODE_ALLOWED);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

	}

	/**
	 * Below Lollipop this returns true; on 5.0 and 5.1 it returns true only when more than three
	 * running processes are reported; on later versions it returns false.
	 */
	public static boolean isGetTasksAvailable(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			return true;
		else {
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) { //Android 5.0 or 5.1
				final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
				System.out.println("list size; " + list.size());
				return list.size() > 3;
			} else
				return false;
		}
	}

	//Permissions
	//List the SDK permissions that are not yet granted.
	public List<String> buildSDKPermissionsRequest() {
		// Returns null rather than an empty list below Android M, so callers must handle null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return null;
		else {
			int hasInternetPermission = mContext.checkSelfPermission(android.Manifest.permission.INTERNET);
			int hasNetworkStatePermission = mContext.checkSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE);
			int hasBootCompletePermission = mContext.checkSelfPermission(android.Manifest.permission.RECEIVE_BOOT_COMPLETED);
			int hasFineLocationPermission = mContext.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
			int hasCoarseLocationPermission = mContext.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
			int hasPackageSizePermission = mContext.checkSelfPermission(android.Manifest.permission.GET_PACKAGE_SIZE);
			int hasPhoneStatePermission = mContext.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE);
			int hasWifiStatePermission = mContext.checkSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE);

			// Missing permissions are added in a fixed order: internet, network state, boot, fine
			// and coarse location, package size, phone state, Wi-Fi state.
			List<String> permissionRequestList = new ArrayList<>();

			if (hasInternetPermission != PackageManager.PERMISSION_GRANTED)
				permissionRequestList.add(android.Manifest.permission.INTERNET);
			if (hasNetworkStatePermission != PackageManager.PERMISSION_GRANTED)
				permissionRequestList.add(android.Manifest.permission.ACCESS_NETWORK_STATE);
			if (hasBootCompletePermission != PackageManager.PERMISSION_GRANTED)
				permissionRequestList.add(android.Manifest.permission.RECEIVE_BOOT_COMPLETED);
			if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED)
				permissionRequestList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
			if (hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED)
				permissionRequestList.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
			if (hasPackageSizePermission != PackageManager.PERMISSION_GRANTED)
				permissionRequestList.add(android.Manifest.permission.GET_PACKAGE_SIZE);
			if (hasPhoneStatePermission != PackageManager.PERMISSION_GRANTED)
				permissionRequestList.add(android.Manifest.permission.READ_PHONE_STATE);
			if (hasWifiStatePermission != PackageManager.PERMISSION_GRANTED)
				permissionRequestList.add(android.Manifest.permission.ACCESS_WIFI_STATE);

			return permissionRequestList;
		}
	}

	/**
	 * Returns true if the permission is already granted or the system dialog was shown, and false
	 * when the settings screen was opened instead.
	 */
	public boolean requestSDKPermission(Activity activity, String permission, int requestCode){
		//Only request the permission if it is not granted yet.
		boolean permissionRequested;
		// The list holds at most this one permission; it exists to match the array form
		// requestPermissions needs.
		int hasPermission = ContextCompat.checkSelfPermission(mContext, permission);
		List<String> permissionRequestList = new ArrayList<>();
		if (hasPermission != PackageManager.PERMISSION_GRANTED)
			permissionRequestList.add(permission);

		//If there are permissions to request, do it!
		if (permissionRequestList.size() > 0) {
			//Request the permission
			if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
				//No rationale should be shown: either the first request or the user shouldn't be asked again
				//Check to see if it has been called in the past
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor edit = pref.edit();
				boolean permissionRequestFirstTime = false;

				// An unrecognised request code leaves permissionRequestFirstTime false, so it
				// always goes to the settings screen and updates no preference.
				if (requestCode == REQUEST_CODE_PHONE_STATE) {
					checkReadPhonePermissionForFlurry = true;
					// Reads true if the key is unset and then stores false, so the first
					// no-rationale request shows the dialog and later ones open settings.
					permissionRequestFirstTime = pref.getBoolean(PHONE_STATE_FIRST, true);
					edit.putBoolean(PHONE_STATE_FIRST, false);
				} else if (requestCode == REQUEST_CODE_ACCESS_LOCATION) {
					checkAccessLocationPermissionForFlurry = true;
					permissionRequestFirstTime = pref.getBoolean(ACCESS_LOCATION_FIRST, true);
					edit.putBoolean(ACCESS_LOCATION_FIRST, false);
				} else if (requestCode == REQUEST_CODE_EXTERNAL_STORAGE) {
					checkExternalStoragePermissionForFlurry = true;
					permissionRequestFirstTime = pref.getBoolean(EXTERNAL_STORAGE_FIRST, true);
					edit.putBoolean(EXTERNAL_STORAGE_FIRST, false);
				}

				// apply updates the in-memory preferences at once and writes to disk in the
				// background, so the next call sees false.
				edit.apply();

				// All three settings-route flags are cleared because this route shows the in-app
				// dialog instead.
				if(permissionRequestFirstTime) {
    				//Activate Permission Request
					checkReadPhonePermissionForFlurry = false;
					checkAccessLocationPermissionForFlurry = false;
					checkExternalStoragePermissionForFlurry = false;
					flurryMessageBuilder.sendMessage("PermissionInApp");
					activity.requestPermissions(permissionRequestList.toArray(new String[permissionRequestList.size()]), requestCode);
					permissionRequested = true;
				} else {

					flurryMessageBuilder.sendMessage("PermissionInSettings");

					//Open the Settings Dialog
					try
					{
						// Builds a package: URI so the settings screen opens on this app's own
						// details page.
						PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
						Intent appInfoIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						appInfoIntent.setData(Uri.parse("package:" + pInfo.packageName));
						activity.startActivity(appInfoIntent);
						permissionRequested = false;
					}
					catch (PackageManager.NameNotFoundException e)
					{
						// should never happen - means this package doesn't exist, but it is the current package.
						Intent appSettingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
						activity.startActivity(appSettingsIntent);
						permissionRequested = false;
					}

				}
			} else {
				//User denied the permission, but we can ask again and provide an explanation
                checkReadPhonePermissionForFlurry = false;
                checkAccessLocationPermissionForFlurry = false;
                checkExternalStoragePermissionForFlurry = false;
                flurryMessageBuilder.sendMessage("PermissionInApp");
				activity.requestPermissions(permissionRequestList.toArray(new String[permissionRequestList.size()]), requestCode);
				permissionRequested = true;
			}

		} else {
			// Already granted, so nothing is requested and the call counts as success.
			permissionRequested = true;
		}

        return permissionRequested;
	}


	/**
	 * Records the attempt in preferences before opening the usage-access screen, so
	 * showPSUPermission reports false from then on.
	 */
	public void openPackageUsageStatsSettings(Activity activity) {
		flurryMessageBuilder.sendMessage("PermissionInSettings");
		checkPackagePermissionForFlurry = true;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(SHARED_PREF_TRIED_GETTING_USAGE_STATS, true);
		editor.apply();
		Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
		activity.startActivity(intent);
	}


	/**
	 * Returns true until openPackageUsageStatsSettings has run once, since only that method sets
	 * the key.
	 */
	public boolean showPSUPermission(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		if(!pref.getBoolean(SHARED_PREF_TRIED_GETTING_USAGE_STATS, false))
			return true;
		else
			return false;
	}
}
