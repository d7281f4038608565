/*
 * Stand-in for the M2 SDK's listener base type (the maker's precompiled SDK, not served by any
 * registry). Every listener passed to M2SDK.addListener is one of these.
 */
package com.pelmelix.m2sdk.external;

public interface M2Listener {
}
