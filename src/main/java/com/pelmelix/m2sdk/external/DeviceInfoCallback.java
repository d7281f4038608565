/*
 * Callback that receives a DeviceInfo model and has a default error handler for failures.
 */
package com.pelmelix.m2sdk.external;

import com.pelmelix.m2sdk.business.models.DeviceInfo;

public interface DeviceInfoCallback extends InitCallback {

    void onReceived(DeviceInfo deviceInfo);

    /**
     * Unless overridden, an error is only printed to standard output.
     */
    default void onError(Access.Status status) {

        System.out.println("Callback Error for M2SDK Status= " + status);
    }
}
