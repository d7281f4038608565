/*
 * Holds one application's usage, resource, crash and storage figures along with its permissions,
 * analytics providers, package names and labels, and turns them into an ApplicationInfoMessage.
 * Permissions are kept as one space-separated string and providers as one comma-space-separated
 * string, and their getters split these into lists on each call. Package names and labels live in
 * lists kept free of duplicates, which can be filled from or joined into comma-separated strings.
 * combineSharedApp merges another record's names, labels, permissions and providers into this one
 * and then saves this record through StorageDetails.
 */
package com.pelmelix.m2appinsight.sdk.vo.database;

import android.text.TextUtils;

import com.pelmelix.m2appinsight.sdk.database.DatabaseHelper;
import com.pelmelix.m2appinsight.sdk.storage.StorageDetails;
import com.pelmelix.m2appinsight.sdk.messages.ApplicationInfoMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApplicationDataVO {

	public int id;

	public int application_version_id;

	public int total_updates = 0;

	public double battery = 0;

	public double cpu = 0;

	public double memory = 0;

	public double data = 0;

	public Long last_crash_date=0l;

	public int crash_count = 0;

	public int total_crash_count = 0;

	public int exclude = 0;

	public int flag_status = 0;

	public String flag_message = "";

	public int battery_count = 0;

	public int cpu_count = 0;

	public int memory_count = 0;

	public int data_count = 0;

    public String permissions = "";

    public double total_score = 0;

    /**
     * Null means the weight has not been computed yet; getPermissionWeight fills it on first use
     * and then keeps that value.
     */
    private Integer permission_weight = null;

    private int notification_score = 0;

    public String analytic_providers = "";

	public long total_time = 0;

    public int version_code;

    public double back_cpu = 0;

    public double back_battery = 0;

    public String version_name = "";

    public double back_memory = 0;

    public double back_data = 0;

    public double update_frequency = 0;

	/**
	 * Kept free of duplicates by addPackageNameToList, which every add path goes through.
	 */
	private List<String> packageNamesList = new ArrayList<String>();

    private List<String> permissionsList;

    private List<String> analyticProvidersList;

    public long code_size = 0;

    public long data_size = 0;

    public long cache_size = 0;

    public long other_size = 0;

    public int category = 0;

    public int m2_category = 0;

    /**
     * Defaults to the wall-clock time in milliseconds when the object is built.
     */
    public long lastTimeUsed = System.currentTimeMillis();

    public long front_runtime = 0;

    private List<String> appLabelsList = new ArrayList<String>();

    public int typeOfApp = 2;

    public boolean installed = false;

	public int uid = 0;

	public String app_label = "";

	public String package_name = "";

    public long totalStorageSize = 0;

    public Long install_date=0l;

    public Long last_update=0l;

    /**
     * Reassigns the same defaults as the field initializers and takes a fresh timestamp for
     * lastTimeUsed.
     */
    public ApplicationDataVO() {
        total_updates = 0;
        battery = 0;
        cpu = 0;
        memory = 0;
        data = 0;
        last_crash_date=0l;
        crash_count = 0;
        total_crash_count = 0;
        exclude = 0;
        flag_status = 0;
        flag_message = "";
        battery_count = 0;
        cpu_count = 0;
        memory_count = 0;
        data_count = 0;
        permissions = "";
        total_score = 0;
        permission_weight = null;
        notification_score = 0;
        analytic_providers = "";
        total_time = 0;
        back_cpu = 0;
        back_battery = 0;
        version_name = "";
        back_memory = 0;
        back_data = 0;
        update_frequency = 0;
        code_size = 0;
        data_size = 0;
        cache_size = 0;
        other_size = 0;
        category = 0;
        m2_category = 0;
        lastTimeUsed = System.currentTimeMillis();
    }

    /**
     * Splits permissions on single spaces and caches the result, so the weight reflects the
     * permissions string as it stood on the first call, even if appendNewPermissions runs later.
     */
    public int getPermissionWeight()
    {
        if (permission_weight == null)
        {
            // Weight is computed lazily from the space-separated permissions
            permission_weight = DatabaseHelper.calculatePermissionWeight(permissions.split(" "));
        }
        return permission_weight;
    }

    public int getNotificationScore() {
        // Recomputed from the permissions string on each call by substring tests; for example, a
        // string holding both INSTALL_SHORTCUT and NOTIFICATION scores 5 + 3 = 8.
        int score = 0;
        if (permissions.contains("INSTALL_SHORTCUT")) {
            score += 5;
        }

        if(permissions.contains("STATUS_BAR")) {
            score += 2;
        }

        if (permissions.contains("NOTIFICATION")) {
            score += 3;
        }
        return score;
    }

    /**
     * Returns the same list object each time, cleared and refilled, so a list handed out earlier
     * changes on later calls. An empty permissions string yields one empty entry, because
     * splitting "" gives a single empty string.
     */
    public List<String> getPermissionsList()
    {
        if (permissionsList == null)
        {
            permissionsList = new ArrayList<String>();
        }
        permissionsList.clear();
        if (permissions != null)
            permissionsList.addAll(Arrays.asList(permissions.split(" ")));
        return permissionsList;
    }

    /**
     * Splits only on the exact separator ", ", matching the form appendAnalyticProviders writes;
     * like getPermissionsList, it reuses and refills one list.
     */
    public List<String> getAnalyticProvidersList()
    {
        if (analyticProvidersList == null)
        {
            analyticProvidersList = new ArrayList<String>();
        }
        analyticProvidersList.clear();
        if (analytic_providers != null)
            analyticProvidersList.addAll(Arrays.asList(analytic_providers.split(", ")));
        return analyticProvidersList;
    }

    public List<String> getPackageNamesList()
    {
        if (packageNamesList == null)
        {
            packageNamesList = new ArrayList<String>();
        }
        return packageNamesList;
    }

    /**
     * Adds to the current list rather than replacing it; the input is split on "," and entries
     * already present are skipped.
     */
    public void setPackageNamesList(String packageNamesList)
    {
        if (packageNamesList != null)
            for (String packageName : packageNamesList.split(","))
                addPackageNameToList(packageName);
    }

    public String getPackageNamesListAsString()
    {
        return TextUtils.join(",", packageNamesList);
    }

    /**
     * Uses an exact equals match through contains, so "a" and "A" are both kept.
     */
    public void addPackageNameToList(String packageNameToAdd) {
        if (!packageNamesList.contains(packageNameToAdd))
            packageNamesList.add(packageNameToAdd);
    }

	public void addPackageNamesToList(List<String> packageNamesListToAdd){
		for (String packageName : packageNamesListToAdd)
			addPackageNameToList(packageName);
	}

    public void clearPackageNameList() {
        packageNamesList.clear();
    }

    /**
     * The presence check is a substring test on the whole string, so a token found inside a longer
     * one already listed is not added. An empty string or the marker "No_Permissions" is replaced
     * instead of extended; for example, "No_Permissions" plus {"A","B"} becomes "A B".
     */
    public void appendNewPermissions(String[] permissionsToAppend)
    {
        for (String myPermission:permissionsToAppend) {
            if(!(permissions.contains(myPermission))) {
                if (!permissions.equals("") && !permissions.equals("No_Permissions")) {
                    permissions = permissions + " " + myPermission;
                } else {
                    permissions = myPermission;
                }
            }
        }
    }

    /**
     * Same merge rules as the array form, after splitting the input on single spaces.
     */
    public void appendNewPermissions(String permissionsToAppend)
    {
        for (String myPermission:permissionsToAppend.split(" ")) {
            if(!(permissions.contains(myPermission))) {
                if (!permissions.equals("") && !permissions.equals("No_Permissions")) {
                    permissions = permissions + " " + myPermission;
                } else {
                    permissions = myPermission;
                }
            }
        }
    }

    /**
     * Providers are joined with ", "; an empty or single-space value is replaced rather than
     * extended, and a provider found as a substring of the current string is skipped.
     */
    public void appendAnalyticProviders(String analyticProvidersToAppend) {
        for (String myProvider:analyticProvidersToAppend.split(", ")) {
            if(!(analytic_providers.contains(myProvider))) {
                if (!analytic_providers.equals("") && !analytic_providers.equals(" ")) {
                    analytic_providers = analytic_providers + ", " + myProvider;
                } else {
                    analytic_providers = myProvider;
                }
            }
        }
    }

    public List<String> getAppLabelsList()
    {
        if (appLabelsList == null)
            appLabelsList = new ArrayList<String>();
        return appLabelsList;
    }

    public String getAppLabelsListAsString()
    {
        return TextUtils.join(",", appLabelsList);
    }

    /**
     * Appends to the existing labels after splitting on ","; duplicates are skipped by
     * addAppLabelToList.
     */
    public void setAppLabelsList(String appLabelsList)
    {
        if (appLabelsList != null)
            for (String appLabel : appLabelsList.split(","))
                addAppLabelToList(appLabel);
    }

    public void addAppLabelToList(String appLabelToAdd) {
        if (!appLabelsList.contains(appLabelToAdd))
            appLabelsList.add(appLabelToAdd);
    }

    public void addAppLabelsToList(List<String> appLabelsListToAdd){
        for (String appLabel : appLabelsListToAdd)
            addAppLabelToList(appLabel);
    }

    public void clearAppLabelList() {
        appLabelsList.clear();
    }

    /**
     * Merges all four collections into this record and then persists this record only; the record
     * passed in is not saved.
     */
    public void combineSharedApp(ApplicationDataVO newAppData)
    {
        addPackageNamesToList(newAppData.getPackageNamesList());
        addAppLabelsToList(newAppData.getAppLabelsList());
        appendNewPermissions(newAppData.permissions);
        appendAnalyticProviders(newAppData.analytic_providers);
        new StorageDetails().saveApplicationData(this);
    }

    /**
     * Goes through the list getters so permissions and providers are freshly split from their
     * strings when the message is built.
     */
    public ApplicationInfoMessage toMessage()
    {
        ApplicationInfoMessage.Builder builder = new ApplicationInfoMessage.Builder();
        builder.id(id).name(app_label).package_name(package_name).
                version_name(version_name).version_code(version_code).
                permissions(getPermissionsList()).analytic_providers(getAnalyticProvidersList()).
                package_names(getPackageNamesList()).app_labels(getAppLabelsList());
        return builder.build();
    }
}
