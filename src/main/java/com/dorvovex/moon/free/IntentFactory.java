package com.dorvovex.moon.free;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelmelix.activity.PermissionRequestActivity;

/**
 * Builds the intents that open screens from the permissions library.
 */
public class IntentFactory {

    /**
     * Opens the permission request screen. The bundle holds the PermissionsFragment flags
     * (PERMISSION_NOTIFICATION, PERMISSION_READ_PHONE_STATE, PERMISSION_ACCESS_LOCATION) and
     * becomes the fragment's arguments.
     */
    public static Intent createPermissionRequestActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        // The bundle's entries are copied into the intent's extras.
        intent.putExtras(bundle);
        return intent;
    }
}
