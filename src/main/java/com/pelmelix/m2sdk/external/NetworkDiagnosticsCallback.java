/*
 * Callback that receives a NetworkDiagnosticsAvailability result and has a default error handler.
 */
package com.pelmelix.m2sdk.external;

public interface NetworkDiagnosticsCallback extends InitCallback {

    void onReceived(DataAvailability.NetworkDiagnosticsAvailability networkDiagnosticsAvailability);

    /**
     * Unless overridden, an error is only printed to standard output, nothing more.
     */
    default void onError(Access.Status status) {

        System.out.println("Callback Error for M2SDK Status= " + status);
    }
}
