/*
 * Builds analytics events and sends them on two separate paths. The companion holds the event-name
 * constants. logConfiguration and logPermissions read the SDK settings and permission state, then
 * each emits one total event and one or more outcome events through pushEvent. pushEvent wraps the
 * tag in a Bundle and hands the pair to SDKState, but only while SdkSettings reports
 * currentlyActiveAnalytics. pushHostAnalyticEvent instead delivers events to a host-registered
 * callback on the main thread. While no callback is set, it keeps up to 16 events in a
 * companion-level list and flushes them ahead of the next event once a callback exists.
 */
package com.pelmelix.m2sdk.utils

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import com.pelmelix.m2sdk.PermissionChecker
import com.pelmelix.m2sdk.SdkSettings
import com.pelmelix.m2sdk.external.AnalyticsEventCallback
import com.pelmelix.m2sdk.external.SDKState

@Keep
class FirebaseAnalyticsEvents {
    companion object {
        /**
         * pushEventForAll uses the first four of these prefixes. The location prefix is not among
         * the ones it applies.
         */
        const val FIREBASE_TAG_NDT: String = "ndt_"
        const val FIREBASE_TAG_MNSI: String = "mnsi_"
        const val FIREBASE_TAG_NO_SIGNAL: String = "no_signal_"
        const val FIREBASE_TAG_WIFI: String = "wifi_"
        const val FIREBASE_TAG_LOCATION: String = "location_"

        // Transmit
        const val TRANSMIT_SUBMIT_ERROR_TIMEOUT: String = "transmit_submit_error_timeout"
        const val TRANSMIT_ENTRY_OVER_600: String = "transmit_entry_over_600"
        const val TRANSMIT_ENTRY_OVER_500: String = "transmit_entry_over_500"
        const val TRANSMIT_ENTRY_OVER_400: String = "transmit_entry_over_400"
        const val TRANSMIT_ENTRY_OVER_300: String = "transmit_entry_over_300"
        const val TRANSMIT_ENTRY_OVER_200: String = "transmit_entry_over_200"
        const val TRANSMIT_ENTRY_OVER_100: String = "transmit_entry_over_100"
        const val TRANSMIT_ENTRY_UNDER_100: String = "transmit_entry_under_100"
        const val TRANSMIT_FILES_NOT_DELETED: String = "transmit_files_not_deleted"
        const val TRANSMIT_SUBMIT_FILES_DELETED: String = "transmit_submit_files_deleted"
        const val TRANSMIT_SUBMIT_ERROR_NO_HOST: String = "transmit_submit_error_no_host"
        const val TRANSMIT_SUBMIT_NOT_SUCCESS: String = "transmit_submit_not_success"
        const val TRANSMIT_TOO_OLD: String = "transmit_files_too_old"
        const val TRANSMIT_FILES_NOT_EMPTY: String = "transmit_files_not_empty"
        const val TRANSMIT_SUBMIT_DUPLICATE: String = "transmit_submit_duplicate"
        const val TRANSMIT_SUBMIT_FILE: String = "transmit_submit_file"
        const val TRANSMIT_SUBMIT_TRY_DELETE_FILES: String = "transmit_submit_try_delete_files"
        const val TRANSMIT_BUILD_MARKED: String = "transmit_build_marked"
        const val TRANSMIT_BUILD_ERROR: String = "transmit_build_error"
        const val TRANSMIT_BUILD_HAS_RECORDS: String = "transmit_build_has_records"
        const val TRANSMIT_BUILD_PACKETS_BUILT: String = "transmit_build_packets_built"
        const val TRANSMIT_BUILD: String = "transmit_build"
        const val TRANSMIT_SUBMIT_ERROR: String = "transmit_submit_error"
        const val TRANSMIT_SUBMIT_SUCCESS: String = "transmit_submit_success"
        const val TRANSMIT_SUBMIT: String = "transmit_submit"

        // NDT
        const val NDT_TEST_FAILED_AUTO_FULL: String = "ndt_test_failed_auto_full"
        const val NDT_TEST_FAILED_AUTO_LATENCY: String = "ndt_test_failed_auto_latency"
        const val NDT_TEST_FAILED_USER: String = "ndt_test_failed_user"
        const val NDT_TEST_SERVER_NULL: String = "ndt_test_server_null"
        const val NDT_TEST_TOTAL_FAILED: String = "ndt_test_total_failed"
        const val NDT_TEST_AUTO_FULL_NOT_SAVED: String = "ndt_test_auto_full_not_saved"
        const val NDT_TEST_AUTO_FULL_SAVED: String = "ndt_test_auto_full_saved"
        const val NDT_TEST_AUTO_LATENCY_NOT_SAVED: String = "ndt_test_auto_latency_not_saved"
        const val NDT_TEST_AUTO_LATENCY_SAVED: String = "ndt_test_auto_latency_saved"
        const val NDT_TEST_USER_NOT_SAVED: String = "ndt_test_user_not_saved"
        const val NDT_TEST_USER_SAVED: String = "ndt_test_user_saved"
        const val NDT_TEST_TOTAL_SAVED: String = "ndt_test_total_saved"
        const val NDT_TEST_TOTAL_NOT_SAVED: String = "ndt_test_total_not_saved"
        const val NDT_PACKETLOSS_NULL: String = "ndt_packetloss_null"
        const val NDT_SERVER_LIST_EMPTY: String = "ndt_server_list_empty"
        const val NDT_TEST_CONNECTION_TYPE_ERROR: String =
            "ndt_test_connection_type_error"

        // Configuration
        const val CONFIGURATION_TOTAL: String = "configuration_total"
        const val CONFIGURATION_SHARING_ENABLED: String = "configuration_sharing_enabled"
        const val CONFIGURATION_SHARING_DISABLED: String = "configuration_sharing_disabled"
        const val CONFIGURATION_TRANSMISSION_ENABLED: String =
            "configuration_transmission_enabled"
        const val CONFIGURATION_TRANSMISSION_DISABLED: String =
            "configuration_transmission_disabled"

        // Collection Status
        const val NETWORK_COLLECTION_RUNNING: String = "network_collection_running"
        const val LOCATION_COLLECTION_RUNNING: String = "location_collection_running"
        const val LOCATION_FUSED_LISTENER_RESTART_YES: String = "location_fused_listener_restart_yes"
        const val LOCATION_FUSED_LISTENER_RESTART_NO: String = "location_fused_listener_restart_no"
        const val LOCATION_LISTENER_RESTART_YES: String = "location_listener_restart_yes"
        const val LOCATION_LISTENER_RESTART_NO: String = "location_listener_restart_no"
        const val WIFI_COLLECTION_RUNNING: String = "wifi_collection_running"

        // Permissions
        const val PERMISSIONS_TOTAL: String = "permissions_total"
        const val PERMISSIONS_LOCATION_READ_PHONE_ACCEPTED: String =
            "permissions_location_read_phone_accepted"
        const val PERMISSIONS_LOCATION_ONLY_ACCEPTED: String = "permissions_location_only_accepted"
        const val PERMISSIONS_READ_PHONE_ONLY_ACCEPTED: String = "permissions_read_phone_only_accepted"
        const val PERMISSIONS_LOCATION_READ_PHONE_DENIED: String =
            "permissions_location_read_phone_denied"

        //UPNP Scan
        const val UPNP_SCAN_START: String = "upnp_scan_start"
        const val UPNP_SCAN_STOP: String = "upnp_scan_stop"
        const val UPNP_SCAN_NO_DEVICES_FOUND: String = "upnp_scan_no_devices_found"
        const val UPNP_SCAN_NO_DEVICES_SAVED_JSON: String = "upnp_scan_no_devices_to_saved"
        const val UPNP_SCAN_NETWORK_ERROR: String = "upnp_scan_network_error"
        const val UPNP_SCAN_ERROR_PARSING_XML: String = "upnp_scan_error_parsing_xml"
        const val UPNP_SCAN_ERROR_BUILDING_JSON: String = "upnp_scan_error_building_json"
        const val UPNP_SCAN_ERROR_SEARCH_REQUEST: String = "upnp_scan_error_search_request"
        const val UPNP_SCAN_NETWORK_ERROR_OPENING_XML: String = "upnp_scan_network_error_opening_xml"
        const val UPNP_SCAN_RECORD_SAVED: String = "upnp_scan_record_saved"

        //MDNS Scan
        const val MDNS_SCAN_START: String = "mdns_scan_start"
        const val MDNS_SCAN_DEVICE_FOUND: String = "mdns_scan_device_found"
        const val MDNS_SCAN_STOP: String = "mdns_scan_stop"
        const val MDNS_SCAN_NO_DEVICES_FOUND: String = "mdns_scan_no_devices_found"
        const val MDNS_SCAN_COMPLETED: String = "mdns_scan_completed"
        const val MDNS_SCAN_TIMEOUT: String = "mdns_scan_timeout"
        const val MDNS_SCAN_DEVICE_RESPONDED: String = "mdns_scan_device_responded"
        const val MDNS_SCAN_NETWORK_ERROR: String = "mdns_scan_network_error"
        const val MDNS_SCAN_INTERRUPTED: String = "mdns_scan_interrupted"
        const val MDNS_SCAN_ERROR_PARSING_RESPONSE: String = "mdns_scan_error_parsing_response"
        const val MDNS_SCAN_ERROR_BUILDING_JSON: String = "mdns_scan_error_building_json"
        const val MDNS_SCAN_ERROR_SEARCH_REQUEST: String = "mdns_scan_error_search_request"
        const val MDNS_SCAN_RECORD_SAVED: String = "mdns_scan_record_saved"
        const val MDNS_OS12: String = "mdns_os12+"
        const val MDNS_OS11: String = "mdns_os11-"
        const val MDNS_OS12MULTI: String = "mdns_os12multi"
        const val MDNS_OS11MULTI: String = "mdns_os11multi"

        // Policy Update
        const val POLICY_UPDATE_FAILED_30: String = "policy_update_failed_30"
        const val NDT_TEST_CONFIG_UPDATE_FAILED_30: String = "ndt_test_config_update_failed_30"

        // TransmitPayloadStep
        const val TP_STEP_MON_STATS_ATTEMPT: String = "TP_Step_mon_stats_attempt"
        const val TP_STEP_MON_STATS_SUCCESS: String = "TP_Step_mon_stats_success"
        const val TP_STEP_MON_STATS_FAILURE: String = "TP_Step_mon_stats_failure"
        /**
         * This name and TP_STEP_TRANSMIT_DATA_RETRY_COUNT end in an underscore, unlike the other
         * TP_Step names, so they are not complete names in the same form as their neighbours.
         */
        const val TP_STEP_MON_STATS_RETRY_COUNT: String = "TP_Step_mon_stats_retry_count_"
        const val TP_STEP_TRANSMIT_DATA_ATTEMPT: String = "TP_Step_transmit_data_attempt"
        const val TP_STEP_TRANSMIT_DATA_SUCCESS: String = "TP_Step_transmit_data_success"
        const val TP_STEP_TRANSMIT_DATA_FAILURE: String = "TP_Step_transmit_data_failure"
        const val TP_STEP_TRANSMIT_DATA_RETRY_COUNT: String = "TP_Step_transmit_data_retry_count_"
        const val TP_STEP_MON_STATS_FAILED_NO_INTERNET: String =
            "TP_Step_mon_stats_failed_no_internet"
        const val TP_STEP_TRANSMIT_DATA_FAILED_NO_INTERNET: String =
            "TP_Step_transmit_data_failed_no_internet"

        // TAM Events
        const val TAM_ALARM_TRIGGERED: String = "TAM_alarm_triggered"
        const val TAM_RUN_MON_STATS: String = "TAM_run_mon_stats"
        const val TAM_RUN_TRANSMIT_DATA: String = "TAM_run_transmit_data"
        const val TAM_ALARM_MANAGER_STARTED: String = "TAM_alarm_manager_started"
        const val TAM_START_TRANSMISSION_ATTEMPT: String = "TAM_start_transmit_attempt"
        const val TAM_SET_UP_ALARM: String = "TAM_set_up_alarm"
        const val TAM_ALARM_OVERDUE: String = "TAM_alarm_overdue"
        const val TAM_TRANSMIT_FAILED_DOZE: String = "TAM_transmit_failed_doze"

        // RTBF Events
        const val RTBF_SERVER_REQUEST: String = "rtbf_server_request"
        const val RTBF_SERVER_REQUEST_NO_NEED: String = "rtbf_server_request_no_need"
        const val RTBF_SERVER_202: String = "rtbf_server_202"
        const val RTBF_SERVER_202_NO_MATCH: String = "rtbf_server_202_no_match"
        const val RTBF_SERVER_400: String =
            "rtbf_server_400"
        const val RTBF_SERVER_500: String = "rtbf_server_500"
        const val RTBF_LOCAL_WIPE: String = "rtbf_local_wipe"
        const val RTBF_LOCAL_WIPE_ERROR: String = "rtbf_local_wipe_error"
        const val RTBF_EXECUTED: String = "rtbf_executed"

        const val SCAN_RESULT_SSID_CHECK: String = "scan_result_ssid_check"
        const val SCAN_RESULT_SSID_NOT_MATCHED: String =
            "scan_result_ssid_not_matched"

        // DB Delete
        const val DB_DELETE_START: String = "_de_delete_start"
        const val DB_DELETE_END: String = "_de_delete_end"
        const val DB_DELETE_NOTHING_TO_DELETE: String = "_de_delete_nothing_to_delete"
        const val DB_DELETE_ERROR: String = "_de_delete_error"
        const val DB_DELETE_TOTAL: String = "_de_delete_total"

        @JvmField
        var _instance: FirebaseAnalyticsEvents? = null

        /**
         * This lives in the companion, so every instance sees the same callback. While it is null,
         * pushHostAnalyticEvent buffers events instead of delivering them. It is read again inside
         * the posted runnable, so if it becomes null before that runnable runs, the events in that
         * batch are not delivered. The buffer has already been cleared by then.
         */
        var analyticsEventCallback: AnalyticsEventCallback? = null
        /**
         * Holds events that arrived before a callback was registered, each as a name and optional
         * extras. Only pushHostAnalyticEvent touches it: it appends, copies and clears the list,
         * or replaces it after an exception.
         */
        private var analyticsEventArrayList = ArrayList<Pair<String, Bundle?>>()
    }

    /**
     * Emits three events under "tag_transmit": the total counter, then one event for the sharing
     * state and one for the transmission state. For example, sharing on and transmission off gives
     * configuration_total, configuration_sharing_enabled and configuration_transmission_disabled.
     * Each of these is still dropped unless analytics is currently active.
     */
    internal fun logConfiguration() {
        val settings = SdkSettings.getInstance()

        pushEvent("tag_transmit", CONFIGURATION_TOTAL)

        pushEvent(
            "tag_transmit",
            if (settings.isCrowdSourceSharingOn()) CONFIGURATION_SHARING_ENABLED else CONFIGURATION_SHARING_DISABLED
        )

        pushEvent(
            "tag_transmit",
            if (settings.isTransmitting()) CONFIGURATION_TRANSMISSION_ENABLED else CONFIGURATION_TRANSMISSION_DISABLED
        )
    }

    /**
     * Emits the total counter, then exactly one of four outcome events. Both permissions are
     * tested together first, so a device holding both is reported as the combined case and never
     * as location-only or phone-only.
     */
    internal fun logPermissions(context: Context) {
        val hasLocationPermission = PermissionChecker.hasLocationPermission(context)
        val hasPhoneStatePermission = PermissionChecker.hasReadPhoneStatePermission(context)

        pushEvent("tag_transmit", PERMISSIONS_TOTAL)

        if (hasLocationPermission && hasPhoneStatePermission) {
            pushEvent("tag_transmit", PERMISSIONS_LOCATION_READ_PHONE_ACCEPTED)
        } else if (hasLocationPermission) {
            pushEvent("tag_transmit", PERMISSIONS_LOCATION_ONLY_ACCEPTED)
        } else if (hasPhoneStatePermission) {
            pushEvent("tag_transmit", PERMISSIONS_READ_PHONE_ONLY_ACCEPTED)
        } else {
            pushEvent("tag_transmit", PERMISSIONS_LOCATION_READ_PHONE_DENIED)
        }
    }

    /**
     * The throwable goes to SDKState only while analytics is active. Otherwise it is dropped with
     * no logging or rethrow.
     */
    fun pushError(t: Throwable) {
        val fbEvents = SdkSettings.getInstance()
        if (fbEvents.currentlyActiveAnalytics) {
            SDKState.getInstance().pushError(t)
        }

    }

    /**
     * The event name becomes the first element of the pair, and the tag goes into the Bundle under
     * "fb_tag_key". The Bundle is created before the settings check, so it is built even when the
     * event is then discarded.
     */
    fun pushEvent(tag: String, event: String) {
        val bundle = Bundle()
        bundle.putString("fb_tag_key", tag)

        val fbEvents = SdkSettings.getInstance()
        if (fbEvents.currentlyActiveAnalytics) {
            SDKState.getInstance().pushLogEvent(Pair(event, bundle))
        }
    }

    /**
     * Produces four events per call with the same tag. For example, event "x" becomes ndt_x,
     * mnsi_x, no_signal_x and wifi_x, and each passes through the analytics-active check on its
     * own.
     */
    fun pushEventForAll(tag: String, event: String) {
        pushEvent(tag, "$FIREBASE_TAG_NDT$event")
        pushEvent(tag, "$FIREBASE_TAG_MNSI$event")
        pushEvent(tag, "$FIREBASE_TAG_NO_SIGNAL$event")
        pushEvent(tag, "$FIREBASE_TAG_WIFI$event")
    }

    /**
     * The method is synchronized, so checking the callback, snapshotting the buffer and clearing
     * it happen as one step for callers sharing this instance's monitor. Delivery itself happens
     * later on the main thread, after the lock is released.
     */
    @Synchronized
    fun pushHostAnalyticEvent(name: String, extras: Bundle? = null) {
        try {
            if (analyticsEventCallback != null) {
                // A copy is taken before clearing so the posted runnable iterates a list that
                // later calls cannot modify. When the buffer is empty, null is used and only the
                // new event is sent.
                val bckup: ArrayList<Pair<String, Bundle?>>? =
                    if (analyticsEventArrayList.isNotEmpty()) {
                        val temp = ArrayList(analyticsEventArrayList)
                        analyticsEventArrayList.clear()
                        temp
                    } else {
                        null
                    }

                // Posting to the main looper means the callback runs asynchronously and always on
                // the main thread, whichever thread called this method. Buffered events and the
                // new one run inside the same runnable, so the buffered events are delivered
                // first, in their original order.
                val hander = Handler(Looper.getMainLooper())
                hander.post {
                    bckup?.let {
                        for (event in it) {
                            analyticsEventCallback?.onNewEvent(event.first, event.second)
                        }
                    }
                    // The extras may be null, either from the default argument or from a buffered
                    // event.
                    analyticsEventCallback?.onNewEvent(name, extras)
                }
            } else {
                //save event until a callback is registered
                if (analyticsEventArrayList.size <= 15) { //keep at most 16 pending events
                    analyticsEventArrayList.add(Pair(name, extras))
                }
            }
        } catch (e: Exception) {
            // Any exception in the synchronous part discards all buffered events by replacing the
            // list, and the exception is not rethrown. An exception thrown by the callback inside
            // the posted runnable is not caught here, because that code runs later on the main
            // thread.
            analyticsEventArrayList = ArrayList()
        }
    }
}
