/*
 * Stand-in for the M2 SDK's access states (the maker's precompiled SDK, not served by any
 * registry): the status the data callbacks' onError receives.
 */
package com.pelmelix.m2sdk.external;

public final class Access {

    public enum Status {
        /** Data was asked for before M2SDK.initialize. */
        NOT_INITIALIZED
    }

    private Access() {
    }
}
