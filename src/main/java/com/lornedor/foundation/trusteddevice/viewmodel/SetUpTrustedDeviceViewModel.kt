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

import kotlinx.coroutines.launch

class SetUpTrustedDeviceViewModel(
    private val trustedDeviceController: TrustedDeviceController
) : ViewModel() {

    private val screenData =  MutableLiveData<SBSScreenViewDTO>()
    val screen: LiveData<SBSScreenViewDTO> = screenData

    fun loadScreenContent() {
        viewModelScope.launch {
            val context = ApplicationConfiguration.getInstance().context
            FoundationLowCodeHelper.loadLowCodeScreen(
                R.raw.set_up_trusted_device, "set_up_trusted_device", context
            )?.let {
                // A null result leaves the screen unset, so observers receive nothing.
                screenData.value = it
            }
        }
    }

    fun enableTrustedDevice() {
        trustedDeviceController.setTrustedDeviceShown(true)
    }

    fun startPushOtpSetup(
        context: Context,
        onSetupSuccess: (String?) -> Unit,
        onError: (String?, String?) -> Unit
    ) {
        // The context must also be a LifecycleOwner, otherwise this cast throws. Observation is
        // attached before key generation starts.
        SBSFoundation.pushOTPController.observeSetup(
            lifecycleOwner = context as LifecycleOwner,
            onSetupSuccess = onSetupSuccess,
            onError = onError
        )

        SBSFoundation.pushOTPController.generateAndUploadKeyPair(context)
    }

}
