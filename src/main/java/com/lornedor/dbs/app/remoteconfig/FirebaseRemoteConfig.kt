/*
 * Implements the remote config adapter on top of Firebase Remote Config. Both fetch and
 * refreshFromMap first choose the fetch interval and load the local XML defaults. They then call
 * fetchAndActivate and answer asynchronously from its completion listener: fetch returns one key's
 * string value, and refreshFromMap merges remote strings over a caller-supplied map. The list of
 * supported keys is built once, when the object is created.
 */
package com.lornedor.dbs.app.remoteconfig

import com.anbesabank.anbesaplus.R
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.remoteconfig.RemoteConfigAdapter
import com.lornedor.foundation.remoteconfig.RemoteConfigKey

class FirebaseRemoteConfig : RemoteConfigAdapter {

    private val remoteConfig: com.google.firebase.remoteconfig.FirebaseRemoteConfig = Firebase.remoteConfig

    private val normalFetchSettings: FirebaseRemoteConfigSettings = remoteConfigSettings {
        // With this interval, a fetch within an hour of the previous successful one is served from
        // cached values instead of the server.
        minimumFetchIntervalInSeconds = 3600
    }

    private val forceFetchSettings: FirebaseRemoteConfigSettings = remoteConfigSettings {
        // Zero lets every forced fetch reach the server.
        minimumFetchIntervalInSeconds = 0
    }

    private var keys: Array<String> = buildKeys()


    override val supportedKeys: Array<String> get() = keys

    override fun fetch(key: String, forceRefresh: Boolean, onCompletion: (Result<Any>) -> Unit) {
        applyFetchSettings(forceRefresh)

        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task -> onSingleKeyFetched(key, onCompletion, task) }
    }

    override fun refreshFromMap(
        dataMap: Map<String, Any?>,
        forceRefresh: Boolean,
        onCompletion: (Result<Any?>) -> Unit,
    ) {
        applyFetchSettings(forceRefresh)

        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                onMapFetched(dataMap, onCompletion, task)
            }
    }

    private fun applyFetchSettings(isForceFetch: Boolean) {
        val settings = if (isForceFetch) forceFetchSettings else normalFetchSettings
        remoteConfig.setConfigSettingsAsync(settings)
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
    }


    // Remote values replace the given fallbacks only when they are non-empty
    private fun onMapFetched(
        dataMap: Map<String, Any?>,
        onCompletion: (Result<Any?>) -> Unit,
        task: com.google.android.gms.tasks.Task<Boolean>,
    ) {
        if (task.isSuccessful) {
            // Writes go to a copy while the original is iterated, so the caller's map is left
            // unchanged, and keys absent from dataMap are never added.
            val updatedMap = dataMap.toMutableMap()
            dataMap.entries.forEach { (key, fallback) ->
                val resolved = remoteConfig.getString(key).takeIf { it.isNotEmpty() } ?: fallback
                updatedMap[key] = resolved
            }
            onCompletion(Result.Success(updatedMap))
        } else {
            // A failed fetch still reports Success, carrying the caller's fallbacks unchanged, so
            // this path never yields Error.
            onCompletion(Result.Success(dataMap))
        }
    }


    private fun onSingleKeyFetched(
        key: String,
        onCompletion: (Result<Any>) -> Unit,
        task: com.google.android.gms.tasks.Task<Boolean>,
    ) {
        if (task.isSuccessful) {
            // After activation, getString returns the remote value or else the XML default for the
            // key.
            val value = remoteConfig.getString(key)
            onCompletion(Result.Success(value))
        } else {
            onCompletion(Result.Error(null))
        }
    }


    /**
     * Keys are ordered as the library keys, then the custom keys, then four literal keys, and
     * duplicates are kept.
     */
    private fun buildKeys(): Array<String> {
        val keys = ArrayList<String>()

        keys.addAll(RemoteConfigKey.values().map { it.value })

        RemoteConfigCustomKeys.values().forEach { keys.add(it.key) }

        keys.add("home_screen_banners")
        keys.add("paymentTypeIdTelebirr")
        keys.add("paymentTypeIdMPesaWalletTransfer")
        keys.add("paymentTypeIdMPesaTrustTransfer")

        return keys.toTypedArray()
    }
}
