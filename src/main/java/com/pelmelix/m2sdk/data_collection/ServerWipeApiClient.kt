/*
 * Sends a data wipe request for this device to the AppComm API and updates the pending server wipe
 * flag from the reply. The Retrofit client is built once per instance. postServerWipeRequest
 * assembles the payload from the transmission ids, SdkSettings and the package name, sends it, and
 * clears isForgetServerWipe only on a matching 202 or on a 400.
 */
package com.pelmelix.m2sdk.data_collection

import android.content.Context
import com.pelmelix.m2sdk.ApiEndpoint
import com.pelmelix.m2sdk.ConverterFormat
import com.pelmelix.m2sdk.NetworkFactory
import com.pelmelix.m2sdk.SdkSettings
import com.pelmelix.m2sdk.business.models.TransmissionIds
import com.pelmelix.m2sdk.logger.M2SDKLogger
import com.pelmelix.m2sdk.network.AppCommApi
import com.pelmelix.m2sdk.utils.FirebaseAnalyticsEvents

/**
 * Client for the AppComm server wipe request
 */
class ServerWipeApiClient(private val networkFactory: NetworkFactory) {
    /**
     * Created in the constructor from the APPCOMM endpoint with a JSON converter.
     */
    val appCommApi: AppCommApi = networkFactory.getRetrofit(
        ApiEndpoint.APPCOMM,
        ConverterFormat.JSON
    ).create(
        AppCommApi::class.java
    )

    suspend fun postServerWipeRequest(transmissionIds: TransmissionIds, wipeLogger: M2SDKLogger, context: Context) {
        // The early return needs both conditions: deviceId -3 with a null m2uuid returns without
        // sending a request.
        if (transmissionIds.deviceId == -3 &&
            transmissionIds.m2uuid == null
        ) {
            wipeLogger.d("DataWipeOrchestrator", "Server wipe failed: deviceInfo null")
            return
        }

        FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_server_request")

        val sdkSettings = SdkSettings.instance.get()
        val response = try {
            // A null m2uuid with any other deviceId makes the !! below throw inside this try. It
            // is then logged and yields no response, just like a network error.
            val serverWipePostObjectAppcomm = wipePostObject(
                transmissionIds.deviceId,
                transmissionIds.m2uuid!!,
                sdkSettings.companyId,
                sdkSettings.appVersion,
                context.packageName
            )
            appCommApi.requestDataWipe(
                serverWipePostObjectAppcomm
            )
        } catch (e: Throwable) {
            // Failures become a null response, so no flag changes.
            wipeLogger.d("DataWipeOrchestrator", "Server wipe failed:$e")
            null
        }

        if (response != null) {
            if (response.code() == 202 && response.body()?.operation != null) {
                // The reply must echo this device and company; for example, deviceId 42 needs
                // target "42". Otherwise the flag stays set.
                if (response.body()!!.operation!!.target == transmissionIds.deviceId.toString() &&
                    response.body()!!.operation!!.companyId == sdkSettings.companyId
                ) {
                    SdkSettings.instance.get().isForgetServerWipe = false

                    wipeLogger.d("DataWipeOrchestrator", "Server wipe success 202")
                    FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_server_202")
                } else {
                    FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_server_202_no_match")
                }
            }
            // 400
            if (response.code() == 400) {
                // A 400 also ends the pending wipe.
                SdkSettings.instance.get().isForgetServerWipe = false
                wipeLogger.d("DataWipeOrchestrator", "Server wipe failed: ${response.code()}")

                FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_server_400")
            }
            // 500
            if (response.code() == 500) {
                // A 500, like any code not checked here, leaves isForgetServerWipe unchanged.
                FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_server_500")
                wipeLogger.d("DataWipeOrchestrator", "Server wipe failed: ${response.code()}")
            }
        }
    }
}
