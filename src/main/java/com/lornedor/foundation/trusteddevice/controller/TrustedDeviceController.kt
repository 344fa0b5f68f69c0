/*
 * Gives access to trusted-device features: four network operations and a locally stored "prompted"
 * flag. Each network method builds its endpoint object and passes it to NetworkRepository.fetch
 * with the caller's lifecycle owner, live data and exception event, using NO_CACHE, so every
 * request goes out fresh and results arrive in the caller's live data. The flag is read and
 * written through a credentials repository backed by encrypted preferences named "trusted_device".
 * That repository is created when the controller is constructed.
 */
package com.lornedor.foundation.trusteddevice.controller

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.auth.data.repositories.DefaultSBSFoundationCredentialsRepository
import com.lornedor.foundation.auth.data.repositories.source.local.DefaultKeyValueStorage
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.dao.sharedpreferences.EncryptSharedPreferences
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.foundation.trusteddevice.api.GetDeviceTrustedStatusEndPoint
import com.lornedor.foundation.trusteddevice.api.GetTrustedDevicesEndPoint
import com.lornedor.foundation.trusteddevice.api.RemoveTrustedDeviceEndpoint
import com.lornedor.foundation.trusteddevice.api.UpdateTrustedDeviceEndPoint

class TrustedDeviceController(context: Context,
                              private val networkRepository: NetworkRepository = NetworkRepository()
) {

    companion object {}

    /**
     * Maps a server state string to a constant. Only "removed" is known.
     */
    enum class TrustedDeviceState(val state: String) {
        REMOVED("removed");

        companion object {
            /**
             * Scans the constants and compares the raw string exactly: "removed" gives REMOVED,
             * while "Removed" or any other value gives null.
             */
            fun findByState(findValue: String): TrustedDeviceState? {
                for (state in TrustedDeviceState.values()) {
                    if (state.state == findValue) {
                        return state
                    }
                }
                return null
            }
        }
    }

    /**
     * Built once when the controller is constructed. The context is used only here and is not kept
     * as a field.
     */
    private val credentialsRepository = DefaultSBSFoundationCredentialsRepository(
        DefaultKeyValueStorage(
            EncryptSharedPreferences.getEncryptedPreferences(context, "trusted_device")
        )
    )

    /**
     * Has no device argument; the endpoint's default query limits the list to enabled push_otp
     * devices.
     */
    fun getTrustedDevices(
        lifecycleOwner: LifecycleOwner,
        liveData: MutableLiveData<*>,
        sbsExceptionSingleLiveEvent: SingleLiveEvent<*>
    ) {
        networkRepository
            .fetch(
                lifecycleOwner,
                GetTrustedDevicesEndPoint(),
                liveData,
                sbsExceptionSingleLiveEvent,
                NetworkRepository.CACHE_POLICY.NO_CACHE
            )
    }

    /**
     * A null deviceId is passed through unchanged and fails only when the request is built.
     */
    fun getTrustedDeviceStatus(
        deviceId: String?,
        lifecycleOwner: LifecycleOwner,
        liveData: MutableLiveData<*>,
        sbsExceptionSingleLiveEvent: SingleLiveEvent<*>
    ) {
        networkRepository
            .fetch(
                lifecycleOwner,
                GetDeviceTrustedStatusEndPoint(deviceId),
                liveData,
                sbsExceptionSingleLiveEvent,
                NetworkRepository.CACHE_POLICY.NO_CACHE
            )
    }

    /**
     * Reads the stored flag only; no network call is made.
     */
    fun isTrustedDeviceShown(): Boolean {
        return credentialsRepository.isTrustedDevicePrompted()
    }

    fun removeTrustedDevice(
        deviceId: String?,
        lifecycleOwner: LifecycleOwner,
        liveData: MutableLiveData<*>,
        sbsExceptionSingleLiveEvent: SingleLiveEvent<*>
    ) {
        networkRepository
            .fetch(
                lifecycleOwner,
                RemoveTrustedDeviceEndpoint(deviceId),
                liveData,
                sbsExceptionSingleLiveEvent,
                NetworkRepository.CACHE_POLICY.NO_CACHE
            )
    }

    /**
     * Writes the flag to encrypted storage, so it lasts longer than this controller instance.
     */
    fun setTrustedDeviceShown(isShown: Boolean) {
        credentialsRepository.setTrustedDevicePrompted(isShown)
    }

    /**
     * Only the name can be changed here. The id selects the device, and the reply is a single
     * device entry.
     */
    fun updateTrustedDevice(
        deviceId: String?,
        deviceName: String,
        lifecycleOwner: LifecycleOwner,
        liveData: MutableLiveData<*>,
        sbsExceptionSingleLiveEvent: SingleLiveEvent<*>
    ) {
        networkRepository
            .fetch(
                lifecycleOwner,
                UpdateTrustedDeviceEndPoint(deviceId, deviceName),
                liveData,
                sbsExceptionSingleLiveEvent,
                NetworkRepository.CACHE_POLICY.NO_CACHE
            )
    }
}
