/*
 * Cancels a payment for one transaction id through a NetworkRepository, passing results to
 * caller-supplied LiveData and an exception event.
 */
package com.lornedor.banking.core.banking.payment.controller

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.payment.api.CancelPaymentEndpoint
import com.lornedor.banking.core.banking.payment.api.networkentities.AttributesResponse
import com.lornedor.banking.core.banking.payment.controller.networkentities.PaymentCancelRequest
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.SBSException

/**
 * Uses a new NetworkRepository when the caller passes none.
 */
class PaymentController(private val paymentRepository: NetworkRepository = NetworkRepository()) {

    fun cancelPayment(
        transactionId: String,
        manager: ConfirmableActionManager?,
        lifecycleOwner: LifecycleOwner?,
        liveData: MutableLiveData<Resource<AttributesResponse>>,
        sbsExceptionSingleLiveEvent: SingleLiveEvent<SBSException>
    ) {
        val requestEntity =
            PaymentCancelRequest(transactionId)
        // When manager is null, nothing is sent and liveData is never updated.
        manager?.apply {
            // Inside apply, this is the manager, which the endpoint receives with the request;
            // fetch gets the caller's liveData and exception event, plus the NO_CACHE policy.
            paymentRepository.fetch(
                lifecycleOwner,
                CancelPaymentEndpoint(requestEntity, this),
                liveData,
                sbsExceptionSingleLiveEvent,
                NetworkRepository.CACHE_POLICY.NO_CACHE
            )
        }
    }
}
