/*
 * Backs the trusted-device setup screen: it loads that screen's low-code description, marks the
 * trusted-device prompt as shown, and starts push OTP key setup. startPushOtpSetup first registers
 * its result callbacks with the push OTP controller and only then starts key generation and
 * upload, so the callbacks are in place before the key step starts.
 */
package com.lornedor.foundation.trusteddevice.viewmodel

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lornedor.foundation.R
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import com.lornedor.foundation.trusteddevice.controller.TrustedDeviceController

import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.EnableConfirmableResponse
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import kotlinx.coroutines.launch

class SetUpTrustedDeviceViewModel(
    private val trustedDeviceController: TrustedDeviceController
) : ViewModel() {

    private val screenData =  MutableLiveData<SBSScreenViewDTO>()
    val screen: LiveData<SBSScreenViewDTO> = screenData

    fun loadScreenContent() {
        // A null result from the helper leaves the current screen value unchanged.
        viewModelScope.launch {
            val context = ApplicationConfiguration.getInstance().context
            FoundationLowCodeHelper.loadLowCodeScreen(
                R.raw.set_up_trusted_device, "set_up_trusted_device", context
            )?.let {
                screenData.value = it
            }
        }
    }

    /**
     * Passes true to the controller's shown flag; nothing here ever sets it back to false.
     */
    fun enableTrustedDevice() {
        trustedDeviceController.setTrustedDeviceShown(true)
    }

    fun startPushOtpSetup(
        activity: Context,
        onSuccess: (Pair<String, EnableConfirmableResponse?>) -> Unit,
        onError: (Resource.STATUS, SBSFoundationException?) -> Unit
    ) {
        // The context must also be a LifecycleOwner, such as an activity; any other Context fails
        // the cast with a ClassCastException.
        SBSFoundation.pushOTPController.observeSetup(
            lifecycleOwner = activity as LifecycleOwner,
            onSetupSuccess = { data ->
                // The enable step answers with Pair(registration id, enable response); a device
                // that is already set up answers without data.
                @Suppress("UNCHECKED_CAST")
                onSuccess(data as? Pair<String, EnableConfirmableResponse?> ?: Pair(SBSFoundation.pushOTPController.security.getDeviceId() ?: "", null))
            },
            onError = onError
        )

        SBSFoundation.pushOTPController.generateAndUploadKeyPair(activity)
    }

}
