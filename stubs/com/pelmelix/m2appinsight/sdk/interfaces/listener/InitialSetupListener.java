/*
 * Stand-in for the initial-setup listener of the maker's M2AppInsight SDK (not served by any
 * registry): told when the agent's initial setup starts, moves on, completes or fails.
 */
package com.pelmelix.m2appinsight.sdk.interfaces.listener;

import com.pelmelix.m2appinsight.sdk.vo.InitialSetupNotification;

public interface InitialSetupListener extends Listener {

    void onInitialSetupStarted(InitialSetupNotification state);

    void onInitialSetupUpdated(InitialSetupNotification state);

    void onInitialSetupCompleted(InitialSetupNotification state);

    void onInitialSetupError(InitialSetupNotification state);
}
