/*
 * Drives the network side of a confirmable action: fetching its details, refreshing, cancelling
 * and submitting a code. Each of these goes through fetchWithoutEvent with NO_CACHE, and the
 * result is delivered to a LiveData the caller supplies. The action given to setRequestedAction
 * provides the id and method for refresh, cancel and sendCode, so it must be set before those
 * calls; otherwise they send an empty id. OTP pushes are handled only after setOtpEnabled(true),
 * and the push code is held until sendPendingCode submits it.
 */
package com.lornedor.foundation.confirmableoperations

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableActionRequested
import com.lornedor.foundation.data.network.entity.confirmableoperations.DecryptedPush
import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.ConfirmableActionParams
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class ConfirmableActionManager(
    val viewModel: ConfirmableCodeViewModel,
    val view: ConfirmableCodeView,
    private val networkRepository: NetworkRepository = NetworkRepository()
) {
    private var requestedAction: ConfirmableActionRequested? = null
    private var otpEnabled: Boolean = false
    /**
     * Holds the code from the last handled OTP push. It is never cleared, so calling
     * sendPendingCode again submits the same code again.
     */
    private var pendingCode: String? = null
    private val jsonContentType = "application/json; charset=utf-8"
    private val dataKey = "data"
    private val attributesKey = "attributes"

    fun setRequestedAction(requestedAction: ConfirmableActionRequested?) {
        this.requestedAction = requestedAction
    }

    fun setOtpEnabled(otpEnabled: Boolean) {
        this.otpEnabled = otpEnabled
    }

    /**
     * Uses its networkRepository argument rather than the field, and goes through the generic
     * by-id endpoint.
     */
    fun getConfirmableInfo(
        lifecycleOwner: LifecycleOwner,
        uuid: String,
        liveData: MutableLiveData<*>,
        networkRepository: NetworkRepository = NetworkRepository()
    ) {
        networkRepository.fetchWithoutEvent(
                lifecycleOwner,
                GetGenericConfirmableActionByIdEndpoint(mutableListOf(uuid)),
                liveData,
                NetworkRepository.CACHE_POLICY.NO_CACHE)
    }

    /**
     * Does nothing while OTP is disabled. Otherwise it stores the push code and fetches the action
     * named in the push, using a new NetworkRepository rather than the field.
     */
    fun handleOtpPush(lifecycleOwner: LifecycleOwner, decryptedPush: DecryptedPush, liveData: MutableLiveData<*>) {
        if(otpEnabled) {
            SBSLogger.instance.debug("OTP", "processing OTP Push")
            pendingCode = decryptedPush.code
            NetworkRepository().fetchWithoutEvent(
                lifecycleOwner,
                GetConfirmableActionByIdEndpoint(mutableListOf(decryptedPush.action)),
                liveData,
                NetworkRepository.CACHE_POLICY.NO_CACHE
            )
        }
    }

    fun refreshConfirmableAction(lifecycleOwner: LifecycleOwner, liveData: MutableLiveData<*>) {
        networkRepository.fetchWithoutEvent(
            lifecycleOwner,
            ConfirmableActionRefreshEndpoint(mutableListOf(requestedAction?.id ?: "")),
            liveData,
            NetworkRepository.CACHE_POLICY.NO_CACHE
        )
    }

    fun cancelAction(lifecycleOwner: LifecycleOwner, liveData: MutableLiveData<*>) {
        SBSLogger.instance.debug("Confirmable Code", "cancel code")
        networkRepository.fetchWithoutEvent(
            lifecycleOwner,
            CancelConfirmableActionEndpoint(ConfirmableActionParams(requestedAction?.id ?: "", "", "")),
            liveData,
            NetworkRepository.CACHE_POLICY.NO_CACHE)
    }

    fun sendPendingCode(lifecycleOwner: LifecycleOwner, liveData: MutableLiveData<*>) {
        pendingCode?.let { sendCode(lifecycleOwner, it, liveData) }
    }

    fun sendCode(lifecycleOwner: LifecycleOwner, code: String, liveData: MutableLiveData<*>) {

        // Without a requested action, both the id and the method fall back to empty strings.
        val action = requestedAction?.id ?: ""
        // The method value becomes the JSON attribute name. For example, method sms with code 1234
        // gives the body {"data":{"attributes":{"sms":"1234"}}}.
        val method = requestedAction?.method?.value ?: ""
        // Push OTP confirmations also carry the device id
        val json = if (method == "push_otp") {
            """{"$dataKey":{"$attributesKey":{"$method":"$code", "confirmable_device_id": "${SBSFoundation.pushOTPController.security.getDeviceId()}"}}}"""
        } else {
            """{"$dataKey":{"$attributesKey":{"$method":"$code"}}}"""
        }

        SBSLogger.instance.debug("Confirmable Code", "send code for $method")
        // The list order, id then body, matches ConfirmableActionEndpoint.Param, and this manager
        // is passed in as well.
        networkRepository.fetchWithoutEvent(
            lifecycleOwner,
            ConfirmableActionEndpoint(mutableListOf(action, json.toRequestBody(jsonContentType.toMediaTypeOrNull())), this),
            liveData,
            NetworkRepository.CACHE_POLICY.NO_CACHE
        )
    }
}
