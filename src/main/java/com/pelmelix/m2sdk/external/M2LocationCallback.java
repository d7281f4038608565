/*
 * Callback that receives a LocationDataAvailability result and has a default error handler.
 */
package com.pelmelix.m2sdk.external;

public interface M2LocationCallback extends InitCallback {

    void onReceived(DataAvailability.LocationDataAvailability locationDataAvailability);

    /**
     * Unless overridden, an error is only printed to standard output.
     */
    default void onError(Access.Status status) {

        System.out.println("Callback Error for M2SDK Status= " + status);
    }
}
