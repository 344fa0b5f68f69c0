/*
 * Connects a single term deposit's detail screen to TermDepositController. loadTermDeposit posts a
 * LOADING resource, then hands resourceLiveData to the controller, which fills in the result;
 * updateTermDepositName forwards to the controller with outputLiveData. The exception events
 * arrive from callers typed as SingleLiveEvent<Any?> and are cast to the controller's
 * SBSFoundationException type. The class also localizes action titles and loads low-code screen
 * layouts in viewModelScope, returning them through a callback.
 */
package com.lornedor.banking.application.banking.products.viewmodel.termdeposit

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.product.termdeposit.controller.TermDepositController
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import kotlinx.coroutines.launch
import com.lornedor.banking.core.banking.product.termdeposit.api.networkentities.GetTermDepositDetailResponse

class TermDepositViewModel(private val termDepositController: TermDepositController) : ViewModel() {

    private val resourceLiveData = MutableLiveData<Resource<GetTermDepositDetailResponse>>()
    private var outputLiveData = MutableLiveData<Resource<Void?>>()

    fun getResourceLiveData(): MutableLiveData<Resource<GetTermDepositDetailResponse>> = resourceLiveData

    fun getOutputLiveData(): MutableLiveData<Resource<Void?>> = outputLiveData

    fun loadTermDeposit(
        lifecycleOwner: LifecycleOwner,
        termDepositId: String,
        customerId: String?,
        sbsExceptionSingleLiveEvent: SingleLiveEvent<Any?>
    ) {
        // LOADING is posted first so observers can show progress before the controller delivers a
        // result; postValue can be called from any thread and dispatches to the main thread.
        val resource = Resource<GetTermDepositDetailResponse>().apply {
            status = Resource.STATUS.LOADING
        }
        resourceLiveData.postValue(resource)

        // Make call to fetch terms deposits details
        termDepositController.fetchTermDepositDetails(
            lifecycleOwner = lifecycleOwner,
            id = termDepositId,
            customerId = customerId,
            liveData = resourceLiveData as MutableLiveData<Resource<GetTermDepositDetailResponse>?>,
            sbsExceptionSingleLiveEvent = sbsExceptionSingleLiveEvent as SingleLiveEvent<SBSFoundationException?>
        )
    }

    /**
     * The outcome is published through outputLiveData by the controller; the Void payload means
     * only the status is meaningful.
     */
    fun updateTermDepositName(
        lifecycleOwner: LifecycleOwner,
        sbsExceptionSingleLiveEvent: SingleLiveEvent<Any?>,
        termDepositId: String,
        updateName: String
    ) {
        // Make call to update terms deposits name
        termDepositController.updateTermDepositName(
            lifecycleOwner,
            outputLiveData as MutableLiveData<Resource<Void?>?>,
            sbsExceptionSingleLiveEvent as SingleLiveEvent<SBSFoundationException?>,
            termDepositId,
            updateName
        )
    }

    fun resolveActionText(action: String?): String {
        // Returns an empty string when the action is null or has no known title, and otherwise
        // returns the localized title.
        return action?.let { RoutingActionIntent.findActionTitle(it) }?.run {
            BankingLowcodeHelper.localizeText(this)
        } ?: ""
    }

    fun loadScreenContentDTO(
        context: Context,
        defaultResId: Int,
        screenName: String,
        identifiersToRemove: List<String>? = null,
        callback: (SBSScreenViewDTO?) -> Unit
    ) {
        // The launch is tied to viewModelScope, so if the ViewModel is cleared first the callback
        // is never invoked; otherwise it runs on the main thread with a DTO that may be null.
        viewModelScope.launch {
            BankingLowcodeHelper.loadScreen(
                defaultScreenResourceId = defaultResId,
                screenName = screenName,
                context = context,
                identifiersToRemove = identifiersToRemove
            ).also {
                callback(it)
            }
        }
    }
}
