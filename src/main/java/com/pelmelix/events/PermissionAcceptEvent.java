/*
 * Carries one permission outcome code in permissionId; the constants are the codes subscribers
 * compare it against.
 */
package com.pelmelix.events;

public class PermissionAcceptEvent {
    public static final int LOCATION_ONLY = 0;
    public static final int LOCATION_INCLUDING_BACKGROUND = 1;
    public static final int PHONE_STATE = 2;
    public static final int WRITE_EXTERNAL_STORAGE = 3;
    public static final int NOTIFICATION = 4;
    public int permissionId;
    public PermissionAcceptEvent(int permId){
        permissionId = permId;
    }
}
