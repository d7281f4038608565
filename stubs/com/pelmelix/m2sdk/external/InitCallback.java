/*
 * Stand-in for the M2 SDK's base type of the data callbacks (the maker's precompiled SDK, not
 * served by any registry). It declares nothing, so each callback keeps a single method to
 * implement and can be written as a lambda.
 */
package com.pelmelix.m2sdk.external;

public interface InitCallback {
}
