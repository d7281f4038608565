/*
 * Stand-in for the M2 SDK's exception base class (the maker's precompiled SDK, not served by any
 * registry); NotInitializedException.kt extends it.
 */
package com.pelmelix.m2sdk.external;

public class M2Exception extends Exception {

    public M2Exception(String message) {
        super(message);
    }
}
