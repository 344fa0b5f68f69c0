/*
 * Backs the screen for renaming or removing a trusted device. loadScreenContent fills
 * screenContent and loading from a low-code screen description. updateTrustedDevice and
 * removeTrustedDevice first set their result LiveData to LOADING, then hand that same LiveData,
 * the lifecycle owner and an event to TrustedDeviceController. onTrustedDeviceRemoved clears push
 * OTP state only when the removed device is the one whose alias this device holds. The track
 * methods send one click event per step of each flow.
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
import com.lornedor.foundation.common.controller.NotificationsServiceController
import com.lornedor.foundation.confirmableoperations.pushotp.PushOTPSecurity
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import com.lornedor.foundation.trusteddevice.controller.TrustedDeviceController

import kotlinx.coroutines.launch

import org.koin.java.KoinJavaComponent

class UpdateTrustedDevicesViewModel(
    private val trustedDeviceController: TrustedDeviceController,
    private val notificationsServiceController: NotificationsServiceController
) : ViewModel() {

    /**
     * Koin injection is lazy, so AnalyticsController is looked up only when a track method first
     * reads analyticsController.
     */
    private val analyticsControllerLazy = KoinJavaComponent.inject<AnalyticsController>(AnalyticsController::class.java)

    private val mutableScreenContent = MutableLiveData<SBSScreenViewDTO>()
    val screenContent: LiveData<SBSScreenViewDTO>
        get() = mutableScreenContent

    /**
     * Public and mutable, so a caller can also write it. updateTrustedDevice resets it to LOADING
     * and passes it to the controller for that call.
     */
    val updateResult: MutableLiveData<Resource<Any>> = MutableLiveData()
    val removeResult: MutableLiveData<Resource<Any>> = MutableLiveData()
    private val mutableLoading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> get() = mutableLoading

    /**
     * Resolved on first read, which happens only in onTrustedDeviceRemoved, so
     * SBSFoundation.pushOTPController is not touched until then.
     */
    private val pushControllerToolLazy =
        lazy { SBSFoundation.pushOTPController.security }
    private val pushControllerTool: PushOTPSecurity
        get() = pushControllerToolLazy.value

    private val analyticsController: AnalyticsController
        get() = analyticsControllerLazy.value

    fun loadScreenContent() {
        // Set before the coroutine starts so observers see loading at once. It goes back to false
        // only when the helper returns a non-null screen. On null, loading stays true and
        // screenContent keeps its old value.
        mutableLoading.value = true
        // Tied to viewModelScope, so loading is cancelled if the ViewModel is cleared before it
        // finishes.
        viewModelScope.launch {
            // The raw resource and the UPDATE_TRUSTED_DEVICE key are loaded with the
            // application-wide context rather than an Activity.
            FoundationLowCodeHelper.loadLowCodeScreen(
                    R.raw.b0,
                    UPDATE_TRUSTED_DEVICE,
                    ApplicationConfiguration.getInstance().context
                )?.let {
                    mutableLoading.value = false
                    mutableScreenContent.value = it
                }
        }
    }

    fun onTrustedDeviceRemoved(deviceId: String?) {
        // Compares against the alias this device holds for push OTP. Any other device id leaves
        // local state alone.
        if (deviceId == pushControllerTool.getAlias()) {
            // The alias is removed before notifications are cleared. Both happen only for a match.
            pushControllerTool.removeAlias()
            notificationsServiceController.clear()
        }
    }

    fun removeTrustedDevice(
        deviceId: String?,
        lifecycleOwner: LifecycleOwner,
        liveData: SingleLiveEvent<Any>
    ) {
        // Set on the calling thread before delegating, so observers show progress even before the
        // controller reports anything. The setter must run on the main thread.
        removeResult.value = Resource<Any>().apply { status = Resource.STATUS.LOADING }

        trustedDeviceController.removeTrustedDevice(
            deviceId,
            lifecycleOwner,
            removeResult,
            liveData
        )
    }

    /**
     * All five track methods build a ClickActionEvent in the ManageTrustedDevices subcategory with
     * ClickType.SELECT. Only the event name and action differ.
     */
    fun trackRemoveStep1() {
        analyticsController.trackEvent(
            ClickActionEvent(
                AnalyticsEventName.RemoveTrustedDeviceStep1, FoundationAnalyticsCategory.More(
                    FoundationAnalyticsCategory.More.MoreAnalyticsSubCategory.ManageTrustedDevices
                ),
                ClickType.SELECT, AnalyticsEventAction.RemoveTrustedDevice
            )
        )
    }

    fun trackRemoveStep2() {
        analyticsController.trackEvent(
            ClickActionEvent(
                AnalyticsEventName.RemoveTrustedDeviceStep2, FoundationAnalyticsCategory.More(
                    FoundationAnalyticsCategory.More.MoreAnalyticsSubCategory.ManageTrustedDevices
                ),
                ClickType.SELECT, AnalyticsEventAction.ConfirmTrustedDeviceRemove
            )
        )
    }

    fun trackRemoveSuccess() {
        analyticsController.trackEvent(
            ClickActionEvent(
                AnalyticsEventName.RemoveTrustedDeviceSuccess, FoundationAnalyticsCategory.More(
                    FoundationAnalyticsCategory.More.MoreAnalyticsSubCategory.ManageTrustedDevices
                ),
                ClickType.SELECT, AnalyticsEventAction.TrustedDeviceRemoved
            )
        )
    }

    fun trackUpdateStep1() {
        analyticsController.trackEvent(
            ClickActionEvent(
                AnalyticsEventName.UpdateTrustedDeviceStep1, FoundationAnalyticsCategory.More(
                    FoundationAnalyticsCategory.More.MoreAnalyticsSubCategory.ManageTrustedDevices
                ),
                ClickType.SELECT, AnalyticsEventAction.UpdateTrustedDevice
            )
        )
    }

    fun trackUpdateSuccess() {
        analyticsController.trackEvent(
            ClickActionEvent(
                AnalyticsEventName.UpdateTrustedDeviceSuccess, FoundationAnalyticsCategory.More(
                    FoundationAnalyticsCategory.More.MoreAnalyticsSubCategory.ManageTrustedDevices
                ),
                ClickType.SELECT, AnalyticsEventAction.TrustedDeviceUpdated
            )
        )
    }

    fun updateTrustedDevice(
        deviceId: String?,
        deviceName: String,
        lifecycleOwner: LifecycleOwner,
        liveData: SingleLiveEvent<Any>
    ) {
        // Same LOADING-then-delegate order as removeTrustedDevice, but using updateResult and also
        // passing the new deviceName.
        updateResult.value = Resource<Any>().apply { status = Resource.STATUS.LOADING }

        trustedDeviceController.updateTrustedDevice(
            deviceId, deviceName,
            lifecycleOwner, updateResult, liveData
        )
    }

    companion object {
        /**
         * Screen key passed to FoundationLowCodeHelper together with the raw resource.
         */
        const val UPDATE_TRUSTED_DEVICE = "update_trusted_device"
    }
}
