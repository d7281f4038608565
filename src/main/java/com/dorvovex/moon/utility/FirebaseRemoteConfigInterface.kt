/*
 * Sets up Firebase Remote Config once per process through a lazily created singleton. The first
 * getInstance call runs init, which loads the XML defaults, sets a one-hour minimum fetch
 * interval, starts a first fetch-and-activate and registers a real-time update listener. After
 * that, getRemoteConfig hands callers the shared Firebase instance for reading values.
 */
package com.dorvovex.moon.utility

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.dorvovex.moon.free.R

class FirebaseRemoteConfigInterface private constructor(context: Context) {
    companion object {
        var _instance: FirebaseRemoteConfigInterface? = null

        const val RemoteConfigSharedPreferenceSettings = "FirebaseRemoteConfig"

        const val SDK_TRANSMISSION_ANALYTICS = "sdk_transmission_analytics"

        const val SDK_5G_SECONDARY_ANALYTICS = "five_g_secondary_cell_analytics"

        /**
         * The first call builds the instance and runs init with the given context. Later calls
         * return that same object and ignore their context argument.
         */
        fun getInstance(context: Context) : FirebaseRemoteConfigInterface? {
            if(_instance == null) {
                _instance =
                    FirebaseRemoteConfigInterface(context)
            }

            return _instance
        }
    }

    private val settings: SharedPreferences = context.getSharedPreferences(RemoteConfigSharedPreferenceSettings, Context.MODE_PRIVATE)

    fun getRemoteConfig(): FirebaseRemoteConfig {
        return Firebase.remoteConfig
    }

    // Initializes Firebase Remote Config, fetches updates, and adds listeners
    init {
        val remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = 3600 // Cache for 1 hour
        }

        // These defaults are what reads return until fetched values have been activated, for
        // example before the first fetch completes or when offline.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults) // Load default values

        remoteConfig.setConfigSettingsAsync(configSettings) // Set caching preferences

        // Fetch and activate the latest values from the backend
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val updated = task.result
                }
            }

        // Set up a real-time listener for config updates
        remoteConfig.addOnConfigUpdateListener(object : ConfigUpdateListener {
            // Each pushed update starts a fetch-and-activate. When the update's changed keys
            // include test_parameter_boolean, activate is also called separately, and its
            // completion listener does nothing.
            override fun onUpdate(configUpdate: ConfigUpdate) {
                remoteConfig.fetchAndActivate() // Refresh config on update
                if (configUpdate.updatedKeys.contains("test_parameter_boolean")) {
                    remoteConfig.activate().addOnCompleteListener {
                    }
                }
            }

            override fun onError(error: FirebaseRemoteConfigException) {
            }
        })
    }
}
