/*
 * Stand-in for the M2 SDK's device info model (the maker's precompiled SDK, not served by any
 * registry; DeviceInfoCallback imports it from this package). The uuid is the one M2SDK keeps on
 * the device; the device id is the number a server would assign at registration, and the
 * stand-in, which has no server, answers NOT_REGISTERED.
 */
package com.pelmelix.m2sdk.business.models;

public class DeviceInfo {

    public static final int NOT_REGISTERED = -1;

    private final String m2uuid;
    private final int deviceId;

    public DeviceInfo(String m2uuid, int deviceId) {
        this.m2uuid = m2uuid;
        this.deviceId = deviceId;
    }

    public String getM2uuid() {
        return m2uuid;
    }

    public int getDeviceId() {
        return deviceId;
    }
}
