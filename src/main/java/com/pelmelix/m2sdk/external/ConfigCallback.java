/*
 * Callback that receives a ConfigurationAvailability result and has a default error handler.
 */
package com.pelmelix.m2sdk.external;

public interface ConfigCallback extends InitCallback {

    void onReceived(DataAvailability.ConfigurationAvailability configurationAvailability);

    /**
     * Unless overridden, an error is only printed to standard output.
     */
    default void onError(Access.Status status) {

        System.out.println("Callback Error for M2SDK Status= " + status);
    }
}
