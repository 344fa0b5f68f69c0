/*
 * Backs the trusted-device management screen by holding the user's trusted-device list, the
 * low-code screen description and any device-list loading error. Device results arrive through
 * per-call LiveData created in getTrustedDevices and are sorted by handleDevicesResource into
 * either the device list or the error event. The device list and the screen description are both
 * fed into combinedDevices, so the UI reads them as one paired source. removeTrustedDeviceIfNeeded
 * and isCurrentDeviceUntrusted both compare server data against the device id from the push OTP
 * security store.
 */
package com.lornedor.foundation.trusteddevice.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lornedor.foundation.R
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.AnalyticsEventAction
import com.lornedor.foundation.analytics.AnalyticsEventName
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.foundation.analytics.FoundationAnalyticsCategory
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.listeners.PairMediatorLiveData
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.trustedDevice.GetTrustedDeviceStatusDTO
import com.lornedor.foundation.data.network.entity.trustedDevice.ResponseTrustedDevices
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import com.lornedor.foundation.trusteddevice.controller.TrustedDeviceController

import kotlinx.coroutines.launch

import org.koin.java.KoinJavaComponent

class ManageTrustedDevicesViewModel(private val trustedDeviceController: TrustedDeviceController) : ViewModel() {
    /**
     * Resolved from Koin lazily, on the first tracking call rather than at construction.
     */
    private val analyticsController: AnalyticsController by KoinJavaComponent.inject(AnalyticsController::class.java)

    private val resourceSource = MutableLiveData<SBSScreenViewDTO>()
    /**
     * Read-only view of the screen description, used as the second source of combinedDevices.
     */
    private val resource: LiveData<SBSScreenViewDTO> = resourceSource

    private val _devices = MutableLiveData<ResponseTrustedDevices>()

    val combinedDevices = PairMediatorLiveData(_devices, resource)

    val error = SingleLiveEvent<Resource<*>>()

    /**
     * Loaded results, whether from network or cache, replace the device list only when they carry
     * data, so an empty load keeps the previous list. Both error statuses go to the error event,
     * and any other status, such as loading, is ignored.
     */
    private fun handleDevicesResource(res: Resource<*>) {
        when (res.status) {
            Resource.STATUS.LOADED_FROM_NETWORK, Resource.STATUS.LOADED_FROM_CACHE -> {
                res.data?.let { devices ->
                    _devices.value = devices as ResponseTrustedDevices?
                }
            }
            Resource.STATUS.OFFLINE_ERROR, Resource.STATUS.ERROR -> error.value = res
            else -> {}
        }
    }

    fun loadScreenContent() {
        // Runs in viewModelScope, so the load is cancelled when the ViewModel is cleared; a null
        // result leaves any earlier screen description in place.
        viewModelScope.launch {
            val context = ApplicationConfiguration.getInstance().context
            FoundationLowCodeHelper.loadLowCodeScreen(
                R.raw.manage_trusted_device, "manage_trusted_device", context
            )?.let {
                resourceSource.value = it
            }
        }
    }

    /**
     * Requests the trusted device status and deletes the stored keys if the device is marked as removed.
     */
    fun removeTrustedDeviceIfNeeded(lifecycleOwner: LifecycleOwner) {
        val sbsFoundation = SBSFoundation
        // Without stored credentials nothing is requested and the keys are kept.
        if (sbsFoundation.hasStoredCredentials()) {
            val deviceId = sbsFoundation.pushOTPController.security.getDeviceId()
            val getTrustedDeviceStatusLiveData = MutableLiveData<Resource<GetTrustedDeviceStatusDTO>>()
            // A fresh LiveData is observed on each call, tied to the caller's lifecycle; responses
            // without data or without a state are ignored.
            getTrustedDeviceStatusLiveData.observe(lifecycleOwner) { resource ->
                    val response = resource?.data ?: return@observe
                    response.data?.attributes?.state?.let { state ->
                        val trustedDeviceState = TrustedDeviceController.TrustedDeviceState.findByState(state)
                        if (trustedDeviceState == TrustedDeviceController.TrustedDeviceState.REMOVED) {
                            SBSFoundation.pushOTPController.security.deleteKeys()
                        }
                    }
            }
            trustedDeviceController.getTrustedDeviceStatus(deviceId, lifecycleOwner, getTrustedDeviceStatusLiveData, SingleLiveEvent<Any?>())
        }
    }

    /**
     * Returns true when the local device id is null or blank, when the list has no data, or when
     * no entry's id equals the local id. For example, with id "abc" and entries "x1" and "abc" it
     * returns false, and with a null list any? yields null, which is not true, so it returns true.
     */
    fun isCurrentDeviceUntrusted(trustedDevices: ResponseTrustedDevices): Boolean {
        val deviceId = SBSFoundation.pushOTPController.security.getDeviceId()
        return deviceId.isNullOrBlank() || trustedDevices.data?.any { it?.id == deviceId } != true
    }

    /**
     * Both tracking methods use the same category and click type and differ only in event name and
     * action.
     */
    fun trackAddTrustedDeviceStep1() {
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = AnalyticsEventName.AddTrustedDeviceStep1,
                category = FoundationAnalyticsCategory.More(FoundationAnalyticsCategory.More.MoreAnalyticsSubCategory.ManageTrustedDevices),
                clickType = ClickType.SELECT,
                eventAction = AnalyticsEventAction.AddTrustedDevice,
            )
        )
    }

    fun trackAddTrustedDeviceSuccess() {
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = AnalyticsEventName.AddTrustedDeviceSuccess,
                category = FoundationAnalyticsCategory.More(FoundationAnalyticsCategory.More.MoreAnalyticsSubCategory.ManageTrustedDevices),
                clickType = ClickType.SELECT,
                eventAction = AnalyticsEventAction.TrustedDeviceAdded,
            )
        )
    }

    /**
     * Results are routed through handleDevicesResource, which updates combinedDevices or error;
     * the caller's liveData is handed to the controller unchanged.
     */
    fun getTrustedDevices(lifecycleOwner: LifecycleOwner, liveData: SingleLiveEvent<Resource<*>>) {
        val devicesResource = MutableLiveData<Resource<*>>()
        devicesResource.observe(lifecycleOwner) { handleDevicesResource(it!!) }
        trustedDeviceController.getTrustedDevices(lifecycleOwner, devicesResource, liveData)
    }
}
