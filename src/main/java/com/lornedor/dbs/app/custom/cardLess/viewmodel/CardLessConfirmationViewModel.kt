/*
 * Starts a cardless payment confirmation and reports its outcome. confirmPayment sends the request
 * through the repository on viewModelScope. Transport errors go to paymentListener. The
 * confirmable flow's completion or failure arrives through the ConfirmableActionViewModel
 * overrides, and both post to responseData, so observers must check the response itself to tell
 * success from failure. buildErrorModel maps a FailureReason onto an error screen model.
 */
package com.lornedor.dbs.app.custom.cardLess.viewmodel

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.anbesabank.anbesaplus.R
import com.lornedor.banking.application.banking.transfer.view.confirmation.AddPaymentConfirmationActivity
import com.lornedor.dbs.app.custom.cardLess.api.CardLessConfirmationAPI
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableActionViewModel
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableCodeParameters
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.confirmableoperations.FailureReason
import com.lornedor.foundation.data.observeWithCallbacks
import com.lornedor.foundation.lowcode.controller.LowCodeController
import kotlinx.coroutines.launch

class CardLessConfirmationViewModel : ConfirmableActionViewModel(){
    private val repository = NetworkRepository()
    /**
     * While this is null, generic and offline errors from confirmPayment are silently dropped.
     */
    var paymentListener: CardLessPaymentListener? = null

    /**
     * Receives the response for both flowCompleted and flowFailed.
     */
    val responseData = MutableLiveData<ConfirmableResponse?>()

    /**
     * Each call creates and observes a new LiveData, so every request gets its own error callbacks
     * bound to the given lifecycle owner. Success values are not handled here.
     */
    private fun observeResource(lifecycleOwner: LifecycleOwner): MutableLiveData<Resource<Any>> {
        val resource = MutableLiveData<Resource<Any>>()
        resource.observeWithCallbacks(
            onGenericError = {
                paymentListener?.onError(resource.value?.error)
            },
            onOfflineError = {
                paymentListener?.onRequestFailed()
            },
            owner = lifecycleOwner
        )
        return resource
    }

    /**
     * Fire-and-forget: nothing is returned, and errors come back through paymentListener.
     */
    fun confirmPayment(lifecycleOwner: LifecycleOwner, accountNumber: String,
                       amount:String, dbsUserId:String, schema:String, manager: ConfirmableActionManager) {

        viewModelScope.launch {
            val parameters = arrayListOf<String>()
            // add(index, value) inserts at each Param's ordinal, so each ordinal must not exceed
            // the list size at that moment; the four inserts must reach the ordinals in this
            // order.
            parameters.add(CardLessConfirmationAPI.Param.AMOUNT.ordinal, amount)
            parameters.add(CardLessConfirmationAPI.Param.ACCOUNT_NUMBER.ordinal, accountNumber)
            parameters.add(CardLessConfirmationAPI.Param.DBS_USER_ID.ordinal, dbsUserId)
            parameters.add(CardLessConfirmationAPI.Param.SCHEMA.ordinal, schema)
            repository.fetch(
                lifecycleOwner,
                CardLessConfirmationAPI(parameters.toList(), manager),
                observeResource(lifecycleOwner),
                null,
                NetworkRepository.CACHE_POLICY.NO_CACHE
            )
        }
    }

    /**
     * If failureReason or its klass is null, no code matches and errorIdentifier is used, which
     * defaults to the BAD_REQUEST value.
     */
    fun buildErrorModel(failureReason: FailureReason?,
                        errorIdentifier: String = AddPaymentConfirmationActivity.ErrorCode.BAD_REQUEST.value
    ): SBSErrorActivity.SBSErrorModel {
        var errorCode: AddPaymentConfirmationActivity.ErrorCode? = null
        // Checks codes in declaration order with a case-insensitive substring test, so if klass
        // contains two codes' values, the first declared wins.
        for (code in AddPaymentConfirmationActivity.ErrorCode.values()){
            if (failureReason?.klass?.contains(
                    code.value,
                    true
                ) == true) {
                errorCode = code
                break
            }
        }
        // A matched code overrides the errorIdentifier argument.
        return SBSErrorActivity.SBSErrorModel(
            Pair(R.raw.error_payments_confirmable_default, "error_payments_confirmable"),
            packageName = LowCodeController.PACKAGE.BANKING,
            errorIdentifier = (errorCode?.value) ?: (errorIdentifier)
        )
    }

    /**
     * postValue lets the flow report from a background thread.
     */
    override fun flowCompleted(confirmableResponse: ConfirmableResponse?) {
        responseData.postValue(confirmableResponse)
    }

    override fun flowFailed(confirmableResponse: ConfirmableResponse?) {
        responseData.postValue(confirmableResponse)
    }

    /**
     * Only logs; no code request is made here.
     */
    override fun requestCode(parameters: ConfirmableCodeParameters) {
        Log.d(CardLessConfirmationViewModel::class.simpleName ?: "", "requestCode")
    }

    override fun flowConfirmed(actionID: String, authCode: String, response: ConfirmableResponse?) {
        Log.d(CardLessConfirmationViewModel::class.simpleName ?: "", "flowConfirmed")
    }
}
