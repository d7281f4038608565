/*
 * Callback that receives a WifiAvailability result and has a default error handler.
 */
package com.pelmelix.m2sdk.external;

public interface WifiCallback extends InitCallback {

    void onReceived(DataAvailability.WifiAvailability wifiAvailability);

    /**
     * Unless overridden, an error is only printed to standard output.
     */
    default void onError(Access.Status status) {

        System.out.println("Callback Error for M2SDK Status= " + status);
    }
}
