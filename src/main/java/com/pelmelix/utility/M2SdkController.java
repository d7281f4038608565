/*
 * Tracks which runtime permissions the app still lacks, then either asks for them or sends the
 * user to system settings, and also checks usage-stats access. One shared instance holds the
 * Context used for every check; getInstance creates it on the first call and keeps that first
 * Context. requestSDKPermission and the usage-stats methods store flags in the default
 * SharedPreferences, so a later call can tell whether the user was already asked.
 * buildSDKPermissionsRequest feeds standardSDKPermissionsEnabled, and
 * openPackageUsageStatsSettings sets the flag that showPSUPermission reads.
 */
package com.pelmelix.utility;

import android.Manifest;
import android.app.Activity;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class M2SdkController {

    /**
     * Request codes passed to requestSDKPermission; they pick which first-time preference flag is
     * consulted and are handed on to requestPermissions, so the result callback can tell the
     * requests apart.
     */
    public final static int REQUEST_CODE_PHONE_STATE = 12341;
    public final static int REQUEST_CODE_ACCESS_LOCATION = 87634;
    public final static int REQUEST_CODE_EXTERNAL_STORAGE = 65345;
    public static final String SHARED_PREF_TRIED_GETTING_USAGE_STATS = "SHARED_PREF_TRIED_GETTING_USAGE_STATS";
    /**
     * Preference keys for the first-time flags; they are instance fields but hold fixed values.
     */
    public final String PHONE_STATE_FIRST = "PHONE_STATE_FIRST";
    public final String ACCESS_LOCATION_FIRST = "ACCESS_LOCATION_FIRST";
    public final String EXTERNAL_STORAGE_FIRST = "EXTERNAL_STORAGE_FIRST";
    /**
     * The single shared instance, set by the constructor.
     */
    private static M2SdkController _instance;
    private Context mContext;

    /**
     * Registers itself as the shared instance, so a second direct construction throws; callers
     * normally go through getInstance.
     */
    public M2SdkController(Context context) throws Exception {
        if (_instance != null)
            throw new Exception("This is a singleton.  Only one instance should be created.");
        _instance = this;
        mContext = context;
    }

    /**
     * Later calls ignore their context argument and return the instance built with the first one.
     * If construction throws, the stack trace is printed and whatever _instance holds is returned.
     */
    public static M2SdkController getInstance(Context context) {
        if (_instance == null) {
            try {
                _instance = new M2SdkController(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return _instance;
    }

    /**
     * True when buildSDKPermissionsRequest finds nothing missing.
     */
    public boolean standardSDKPermissionsEnabled() {
        List<String> permissions = buildSDKPermissionsRequest();
        return permissions == null || permissions.size() == 0;
    }

    public boolean checkPermission(String permission) {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(mContext, permission);
    }

    /**
     * Asks AppOpsManager for the usage-stats op on this app's uid. Only MODE_ALLOWED counts, so
     * MODE_DEFAULT or MODE_IGNORED give false, and so does a failed lookup of the app's own
     * package.
     */
    public boolean checkPackageUsageStatsPermission() {
        try {
            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid,
                    applicationInfo.packageName);
            return (mode == AppOpsManager.MODE_ALLOWED);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Always reports that running task lookups are unavailable.
     */
    public static boolean isGetTasksAvailable(Context context) {
        return false;
    }

    /**
     * Returns the permissions from a fixed set of nine that are not yet granted, in the order
     * checked, as a new list that is empty when all are granted.
     */
    public List<String> buildSDKPermissionsRequest() {
        final int internetState = ContextCompat.checkSelfPermission(mContext, Manifest.permission.INTERNET);
        final int networkState = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_NETWORK_STATE);
        final int receiveBootState = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        final int locationState = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
        final int coarseState = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
        final int backgroundState = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        final int packageSizeState = ContextCompat.checkSelfPermission(mContext, Manifest.permission.GET_PACKAGE_SIZE);
        final int phoneStatePermissionState = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_PHONE_STATE);
        final int wifiStatePermissionState = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_WIFI_STATE);

        List<String> permissions = new ArrayList<>();

        if (internetState != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.INTERNET);
        if (networkState != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        if (receiveBootState != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        if (locationState != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        // ACCESS_BACKGROUND_LOCATION exists as a runtime permission only from Android 10 (API 29,
        // Q), so on older devices it is never listed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && backgroundState != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        if (coarseState != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (packageSizeState != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.GET_PACKAGE_SIZE);
        if (phoneStatePermissionState != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        if (wifiStatePermissionState != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.ACCESS_WIFI_STATE);

        return permissions;
    }

    public boolean shouldPermissionsNotificationBeSent() {
        return false;
    }

    /**
     * Narrows the given permissions to those not yet granted and returns true with no prompt when
     * none remain. Otherwise it shows the system dialog when a rationale is due or on the first
     * ask for this request code. In every other case it opens the app's settings page and returns
     * false.
     */
    public boolean requestSDKPermission(Activity context, String[] permissions, int requestType) {
        boolean showedRequest = true;
        // Check whether the permission is already granted or not.
        boolean shouldShowRationale = false;
        boolean grantedFirstStage = false;

        List<String> permissionsToRequest = new ArrayList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        Set<Integer> specialPermToProcess = new HashSet<>();

        if (permissionsToRequest.size() > 0) {
            // Only the first missing permission is checked for a rationale. A false answer covers
            // both the very first ask and a denial with "don't ask again", so the stored
            // first-time flag is what tells them apart.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(context, permissionsToRequest.get(0))) {

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // Any request code other than the three constants leaves grantedFirstStage false,
                // so such requests go straight to settings.
                if (requestType == REQUEST_CODE_PHONE_STATE) {

                    if (!specialPermToProcess.contains(requestType)) {
                        // The flag defaults to true, so the first call for this code reads true
                        // and stores false. For example, with REQUEST_CODE_ACCESS_LOCATION the
                        // first call prompts, while a later call with no rationale due opens
                        // settings.
                        grantedFirstStage = sharedPreferences.getBoolean(PHONE_STATE_FIRST, true);
                        editor.putBoolean(PHONE_STATE_FIRST, false);
                    }

                } else if (requestType == REQUEST_CODE_ACCESS_LOCATION) {

                    if (!specialPermToProcess.contains(requestType)) {
                        grantedFirstStage = sharedPreferences.getBoolean(ACCESS_LOCATION_FIRST, true);
                        editor.putBoolean(ACCESS_LOCATION_FIRST, false);
                    }

                } else if (requestType == REQUEST_CODE_EXTERNAL_STORAGE) {

                    if (!specialPermToProcess.contains(requestType)) {
                        grantedFirstStage = sharedPreferences.getBoolean(EXTERNAL_STORAGE_FIRST, true);
                        editor.putBoolean(EXTERNAL_STORAGE_FIRST, false);
                    }
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the next call already sees false.
                editor.apply();
                specialPermToProcess.add(requestType);

            } else {
                shouldShowRationale = true;
            }
        }

        if (permissionsToRequest.size() > 0) {
            // A rationale being due means the user denied once without blocking further prompts,
            // so the dialog is shown again.
            if (shouldShowRationale) {
                context.requestPermissions(
                        permissionsToRequest.toArray(new String[permissionsToRequest.size()]), requestType);

            } else if (grantedFirstStage) {
                context.requestPermissions(
                        permissionsToRequest.toArray(new String[permissionsToRequest.size()]), requestType);

            } else {
                // Permission was already asked for once; send the user to the app settings instead.
                try {
                    PackageManager pm = mContext.getPackageManager();
                    PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);

                    // Opens this app's details page in system settings; if the package lookup
                    // fails, the general application list is opened instead.
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + packageInfo.packageName);
                    intent.setData(uri);
                    context.startActivity(intent);
                    showedRequest = false;
                } catch (PackageManager.NameNotFoundException e) {
                    context.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                    showedRequest = false;
                }
            }
        }

        return showedRequest;
    }

    /**
     * Marks usage access as attempted before opening the system usage-access screen, so
     * showPSUPermission returns false from then on, whether or not the user grants access.
     */
    public void openPackageUsageStatsSettings(Activity context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHARED_PREF_TRIED_GETTING_USAGE_STATS, true);
        editor.apply();

        context.startActivity(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    /**
     * True until openPackageUsageStatsSettings has been called once; nothing in this class resets
     * the flag.
     */
    public boolean showPSUPermission() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return !sharedPreferences.getBoolean(SHARED_PREF_TRIED_GETTING_USAGE_STATS, false);
    }
}
