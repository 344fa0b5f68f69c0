/*
 * Starts a bill payment that needs confirmation. It builds an InitiateBillPaymentAPIEndpoint from
 * the payment parameters and the ConfirmableActionManager, and hands it to the network repository
 * along with the caller's LiveData for the response.
 */
package com.lornedor.dbs.app.custom.billpayment.controller

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.data.network.NetworkRepository

class BillPaymentMFAController(private val repository: NetworkRepository = NetworkRepository()) {
    fun initiatePayment(
        params: List<Any>,
        confirmableActionManager: ConfirmableActionManager,
        viewLifecycleOwner: LifecycleOwner?,
        responseLiveData: MutableLiveData<Any?>
    ){
        // The NO_CACHE policy is passed so that this request is not answered from a cache.
        repository.fetchWithoutEvent(
            viewLifecycleOwner,
            InitiateBillPaymentAPIEndpoint(params, confirmableActionManager),
            responseLiveData,
            NetworkRepository.CACHE_POLICY.NO_CACHE
        )
    }
}
