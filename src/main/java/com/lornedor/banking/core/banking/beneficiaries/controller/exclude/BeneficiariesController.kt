/*
 * Fetches the recent-beneficiaries list and hands it to the caller's actions. Each call creates a
 * fresh MutableLiveData and attaches the caller's observer to it through observeWithTransform with
 * an identity mapping. It then asks the network repository to fill that LiveData from a
 * GetRecentBeneficiaries request with NO_CACHE. The exception event is passed straight to the
 * repository fetch.
 */
package com.lornedor.banking.core.banking.beneficiaries.controller.exclude

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.GetRecentBeneficiaries
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.PayeesListItems
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.ResourceActionsWrapped
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.observeWithTransform

class BeneficiariesController(
    private val beneficiariesRepository: NetworkRepository =
        NetworkRepository()
) {
    fun fetchRecentBeneficiaries(
        lifecycleOwner: LifecycleOwner,
        actions: ResourceActionsWrapped<PayeesListItems>,
        sbsExceptionSingleLiveEvent: SingleLiveEvent<Resource<Any?>>,
        fromFutureTransfer: Boolean?
    ) {
        val mutableLiveData = MutableLiveData<PayeesListItems>()
        // The observer is attached before the fetch starts, and it is bound to lifecycleOwner, so
        // delivery stops when that owner is destroyed.
        mutableLiveData.observeWithTransform(lifecycleOwner, actions, ::identity)
        beneficiariesRepository.fetch(
            lifecycleOwner,
            GetRecentBeneficiaries(
                listOf(
                    fromFutureTransfer
                )
            ), mutableLiveData, sbsExceptionSingleLiveEvent, NetworkRepository.CACHE_POLICY.NO_CACHE
        )
    }

    /**
     * observeWithTransform needs a mapping function, and this one passes the item through
     * unchanged.
     */
    private fun identity(item: PayeesListItems) = item
}
