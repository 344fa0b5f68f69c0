/*
 * Runs an authorisation-pending screen. It polls a confirmable action's state at a fixed interval
 * through ConfirmableActionManager and reports each result on expiredStatus. When the polling
 * window ends, it publishes a locally built "expired" result on the same LiveData.
 * requestAuthorisation marks authorisationStatus as loading and passes it to the manager's
 * cancelAction. The base-class flow callbacks do nothing here, and polling stops through
 * cancelAuthorisationCheck or when the ViewModel is cleared.
 */
package com.lornedor.foundation.confirmableoperations.authorisationpending.viewmodel

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.lornedor.foundation.R
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableActionViewModel
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.confirmableoperations.Attributes
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableActionRequested
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableCodeParameters
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.confirmableoperations.Data
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AuthorisationPendingViewModel : ConfirmableActionViewModel() {

    /**
     * Holds the one polling coroutine; a new checkAuthorisationStatus call replaces it, and
     * cancelAuthorisationCheck and onCleared stop it.
     */
    private var authorisationJob: Job? = null
    /**
     * Counts the polls made; after each wait it is compared with maxAttempts to decide when the
     * window has run out.
     */
    private var attemptCount = 0
    val screenLiveData = MutableLiveData<SBSScreenViewDTO>()
    val authorisationStatus = MutableLiveData<Resource<ConfirmableResponse>>()
    /**
     * Observers get both the polled responses and the synthetic expired result on this single
     * stream.
     */
    val expiredStatus = MutableLiveData<Resource<ConfirmableResponse>>()
    /**
     * With a 20 second interval, this gives 300000 / 20000 = 15 polls before expiry.
     */
    private val timeout: Duration = 5.minutes
    private val pollInterval: Duration = 20.seconds

    fun cancelAuthorisationCheck() {
        authorisationJob?.cancel()
    }

    fun checkAuthorisationStatus(
        actionId: String,
        lifecycleOwner: LifecycleOwner,
        confirmableActionManager: ConfirmableActionManager
    ) {
        val timeoutMs = timeout.inWholeMilliseconds
        val intervalMs = pollInterval.inWholeMilliseconds
        // Integer division drops any remainder, so a timeout that is not a multiple of the
        // interval polls for less than the full timeout.
        val maxAttempts = (timeoutMs / intervalMs).toInt()

        // Cancelling first keeps only one polling loop running at a time.
        authorisationJob?.cancel()
        authorisationJob = viewModelScope.launch {
            // Each pass fetches the action info into expiredStatus and then waits pollInterval.
            // After the 15th wait, about five minutes in, it posts the expired result and ends the
            // coroutine.
            repeat(maxAttempts) {
                confirmableActionManager.getConfirmableInfo(lifecycleOwner, actionId, expiredStatus)
                attemptCount++
                delay(pollInterval)
                if (attemptCount >= maxAttempts) {
                    postExpiredStatus()
                    return@launch
                }
            }
        }
    }

    private fun postExpiredStatus() {
        // Builds a response shaped like a network load with state "expired", so observers handle
        // the timeout the same way as an expired state reported by the server.
        val expiredResource = Resource<ConfirmableResponse>().apply {
            status = Resource.STATUS.LOADED_FROM_NETWORK
            data = ConfirmableResponse().apply {
                data = Data().apply {
                    attributes = Attributes().apply {
                        state = "EXPIRED".lowercase()
                    }
                }
            }
        }
        // Setting value directly needs the main thread, which viewModelScope uses by default.
        expiredStatus.value = expiredResource
    }

    /**
     * This screen takes no action on these base-class flow callbacks.
     */
    override fun requestCode(parameters: ConfirmableCodeParameters) {
        // no-op
    }

    override fun flowConfirmed(actionID: String, authCode: String, response: ConfirmableResponse?) {
        // no-op
    }


    override fun flowCompleted(confirmableResponse: ConfirmableResponse?) {
        // no-op
    }

    fun requestAuthorisation(actionId: String?, lifecycleOwner: LifecycleOwner, confirmableActionManager: ConfirmableActionManager) {
        // LOADING is posted before cancelAction is called with the same LiveData, so observers can
        // show progress in the meantime.
        authorisationStatus.value = Resource<ConfirmableResponse>().apply {
            status = Resource.STATUS.LOADING
        }
        confirmableActionManager.setRequestedAction(
            ConfirmableActionRequested(method = null, id = actionId)
        )
        confirmableActionManager.cancelAction(lifecycleOwner, authorisationStatus)
    }

    public override fun onCleared() {
        super.onCleared()
        // Stops polling so the loop does not outlive the ViewModel.
        cancelAuthorisationCheck()
    }

    fun loadScreen() {
        viewModelScope.launch {
            val context: Context = ApplicationConfiguration.instance.context
            // A null result leaves screenLiveData unchanged, and the load is dropped if the
            // ViewModel is cleared first.
            FoundationLowCodeHelper.loadLowCodeScreen(R.raw.b, "authorisation_pending", context)
                ?.let { screenLiveData.value = it }
        }
    }
}
