/*
 * Drives an authorisation-request screen. It loads the screen layout into LiveData and, once given
 * a confirmable action manager and a decrypted push, lets the user answer that push. configure
 * must run before either request method, because both return silently while the manager or the
 * push is still null. Each request registers the push's action with the manager under the PUSHOTP
 * method, then asks the manager either to cancel it or to send the push's code, and sets status to
 * true. The confirmable callbacks are left as no-ops.
 */
package com.lornedor.foundation.confirmableoperations.authorisationrequest.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.lornedor.foundation.R
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableActionViewModel
import com.lornedor.foundation.confirmableoperations.ConfirmableMethod
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableActionRequested
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableCodeParameters
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.confirmableoperations.DecryptedPush
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import com.lornedor.foundation.user.biometrics.BiometricController

import kotlinx.coroutines.launch

class AuthorisationRequestViewModel(
    private val biometricController: BiometricController
) : ConfirmableActionViewModel() {

    /**
     * Holds the low-code screen description, and stays unset if loading returns null.
     */
    private val screenData = MutableLiveData<SBSScreenViewDTO>()
    val screen: LiveData<SBSScreenViewDTO> = screenData
    private val statusData = MutableLiveData<Boolean>()
    val status: LiveData<Boolean> = statusData

    /**
     * Both stay null until configure runs, and a later configure call replaces them.
     */
    private var actionManager: ConfirmableActionManager? = null

    private var decryptedPush: DecryptedPush? = null

    fun configure(
        confirmableActionManager: ConfirmableActionManager,
        decryptedPush: DecryptedPush
    ) {
        this.actionManager = confirmableActionManager
        this.decryptedPush = decryptedPush
    }

    fun loadData() {
        // Runs in viewModelScope, so loading is cancelled when the view model is cleared. A null
        // result leaves the previous screen value untouched.
        viewModelScope.launch {
            FoundationLowCodeHelper.loadLowCodeScreen(
                R.raw.authorisation_request,
                "authorisation_request",
                ApplicationConfiguration.getInstance().context
            )?.let {
                screenData.value = it
            }
        }
    }

    fun requestPushOtp(lifecycleOwner: LifecycleOwner) {
        val manager = this.actionManager ?: return
        val push = this.decryptedPush ?: return
        val loadingLiveData: MutableLiveData<ConfirmableResponse> =
            MutableLiveData<ConfirmableResponse>()
        // Registers the push's action under PUSHOTP before cancelAction runs, the same order
        // requestPushOtpWithCode uses before sendCode.
        manager.setRequestedAction(ConfirmableActionRequested(ConfirmableMethod.PUSHOTP, push.action))
        manager.cancelAction(lifecycleOwner, loadingLiveData)
        // Set as soon as the manager call is issued, not when a response arrives. Because it is
        // assigned through value, this has to run on the main thread.
        statusData.value = true
    }


    fun requestPushOtpWithCode(lifecycleOwner: LifecycleOwner) {
        val manager = this.actionManager ?: return
        val push = this.decryptedPush ?: return
        val loadingLiveData: MutableLiveData<ConfirmableResponse> =
            MutableLiveData<ConfirmableResponse>()
        manager.setRequestedAction(ConfirmableActionRequested(ConfirmableMethod.PUSHOTP, push.action))
        // Sends the code taken from the decrypted push rather than a code passed in by the caller.
        manager.sendCode(lifecycleOwner, push.code, loadingLiveData)
        statusData.value = true
    }

    fun isBiometricReady(): Boolean {
        // True only when biometrics are both available and enabled. If either check fails, the
        // result is false.
        return this.biometricController.isBiometricAvailable() && this.biometricController.isBiometricEnabled()
    }

    override fun flowConfirmed(
        actionID: String,
        authCode: String,
        statusResponse: ConfirmableResponse?
    ) {
        //Do nothing by default
    }

    override fun flowCompleted(actionStatusResponse: ConfirmableResponse?) {
        //Do nothing by default
    }

    override fun requestCode(parameters: ConfirmableCodeParameters) {
        //Do nothing by default
    }
}
