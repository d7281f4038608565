/*
 * Coordinates erasing SDK data on this device and on the server. markToBeForgotten turns data
 * collection off, raises the three forget flags in SdkSettings and then calls
 * executeDataWipeAndForget, which hands wipeServer to AppCoroutines together with a shared mutex.
 * wipeServer either sends the transmission ids through ServerWipeApiClient or, when no server wipe
 * is needed, clears isForgetServerWipe. wipeLocal separately clears the device prefs, the local
 * data store and the data held by M2SDKOpsReceiver. Koin supplies both dependencies.
 */
package com.pelmelix.m2sdk.data_collection

import android.content.Context
import com.pelmelix.m2sdk.AppCoroutines
import com.pelmelix.m2sdk.NetworkFactory
import com.pelmelix.m2sdk.SdkSettings
import com.pelmelix.m2sdk.business.repositories.DeviceRepository
import com.pelmelix.m2sdk.core.setup.M2SDKOpsReceiver
import com.pelmelix.m2sdk.external.M2SDK
import com.pelmelix.m2sdk.logger.M2SDKLogger
import com.pelmelix.m2sdk.utils.FirebaseAnalyticsEvents
import kotlinx.coroutines.sync.Mutex
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Entry point for wiping the SDK data on the server and locally
 */
class DataWipeOrchestrator private constructor() : KoinComponent {
    private val LOG_TAG = "DataWipeOrchestrator"
    private val LOG_FILE = "DataWipe"

    private val wipeLogger = M2SDKLogger.getLogger(LOG_FILE)
    /**
     * The same mutex is passed to every scheduling call made from this instance.
     */
    private val wipeSyncMutex: Mutex = Mutex()

    // Use Koin for dependency injection
    private val deviceRepository: DeviceRepository by inject()
    private val m2SDKOpsReceiver: M2SDKOpsReceiver by inject()

    companion object {
        @JvmField
        var _instance: DataWipeOrchestrator? = null
    }

    fun wipeLocal(
        context: Context
    ) {
        FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_local_wipe")

        deviceRepository.wipeSyncDevicePrefs()

        // localDataStore may be null, and then this step is skipped.
        SdkSettings.instance.get().localDataStore?.clear()

        m2SDKOpsReceiver.wipeAll(context)

        m2SDKOpsReceiver.wipeAll(context)
    }

    suspend fun wipeServer(context: Context) {
        wipeLogger.d(LOG_TAG, "Wiping server data...")

        val shouldWipe = SdkSettings.instance.get().shouldWipeM2DataTransmission
        // Both conditions must hold: a zero setting or an unsynced device skips the request, while
        // a setting of 1 with a synced device posts the ids.
        if (shouldWipe != 0 && deviceRepository.isDeviceSynced()) {
            // CALLING THE SERVER ENDPOINT
            val serverWipeApi = ServerWipeApiClient(NetworkFactory())
            serverWipeApi.postServerWipeRequest(deviceRepository.getTransmissionIds(), wipeLogger, context)
        } else {
            FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_server_request_no_need")

            // Clearing the flag here records that no server wipe is pending.
            SdkSettings.instance.get().isForgetServerWipe = false
        }
    }

    internal fun executeDataWipeAndForget(context: Context) {
        wipeLogger.d(LOG_TAG, "executing DataWipeAndForget()")

        AppCoroutines.executePeriodicallyInSeconds(
            wipeSyncMutex,
            "Transmission",
            func = {
                wipeServer(context)
            },
            interval = AppCoroutines.defaultInterval
        )
    }

    internal fun markToBeForgotten(context: Context) {
        // Collection is stopped before the flags are raised and the wipe is scheduled.
        M2SDK.turnOffDataCollection(context)

        SdkSettings.instance.get().apply {
            isForgetLocalWipe = true
            isForgetRegisterWipe = true
            isForgetServerWipe = true
        }

        FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_executed")

        executeDataWipeAndForget(context)
    }
}
