/*
 * Requests the ten most recently used confirmed beneficiaries, with payment types included, in one
 * asynchronous call whose result goes to the caller's LiveData via createCallback.
 */
package com.lornedor.banking.core.banking.beneficiaries.api.exclude

import androidx.lifecycle.MutableLiveData

import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.PayeesListItems
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService

import retrofit2.Callback
import retrofit2.Retrofit

class GetRecentBeneficiaries(params: List<Any?>): APIService(params) {

    private val state = "confirmed"
    /**
     * A leading minus means descending order in the JSON:API sort syntax.
     */
    private val orderBy = "-last_used_at"
    private val page = 1
    private val perPage = 10
    private val include = "payment_types"

    override fun createEventLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any>, singleLiveEvent: SingleLiveEvent<Any?>): MutableLiveData<Any> {
        val authHeader = authorizationHeader
        val api = retrofit.create(BeneficiariesApi::class.java)
        // An empty list makes first() throw; a null list or a non-Boolean first entry gives null,
        // which Retrofit omits from the query.
        val futureTransferAllowed = endpoints?.first() as? Boolean

        val call = api.getBeneficiaries(authHeader!!, state, futureTransferAllowed, orderBy, page, perPage, include)
        val callback = createCallback(liveData, singleLiveEvent) as Callback<PayeesListItems>
        call.enqueue(callback)
        return liveData
    }
}
