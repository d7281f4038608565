/*
 * Stand-in for the listener base type of the maker's M2AppInsight SDK (not served by any
 * registry). Every listener passed to M2AppInsight.registerListener is one of these.
 */
package com.pelmelix.m2appinsight.sdk.interfaces.listener;

public interface Listener {
}
