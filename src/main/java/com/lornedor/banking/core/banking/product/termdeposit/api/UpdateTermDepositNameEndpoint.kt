/*
 * Renames a term deposit asynchronously. The id and an already built RequestBody are read from
 * endpoints by Params ordinal, and the PATCH is enqueued with the authorization header. The
 * passed-in liveData is returned at once, for the callback to fill later.
 */
package com.lornedor.banking.core.banking.product.termdeposit.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.product.termdeposit.api.networkentities.GetTermDepositDetailResponse
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import okhttp3.RequestBody
import retrofit2.Callback
import retrofit2.Retrofit

class UpdateTermDepositNameEndpoint(params: List<Any?>) : APIService(params) {

    /**
     * Each ordinal is used as a list index into endpoints, so the params list must hold the id
     * first and the body second. Reordering these entries changes which item each lookup reads.
     */
    enum class Params {
        TERM_DEPOSIT_ID,
        NEW_NAME
    }

    override fun createEventLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>,
        singleLiveEvent: SingleLiveEvent<Any?>
    ): MutableLiveData<Any?> {
        val authorizeHeader = authorizationHeader
        val api = retrofit.create(UpdateTermDepositNameAPI::class.java)
        // These plain casts throw when an entry is null or has the wrong type, unlike the as?
        // reads in GetTermDepositEndPoint.
        val termDepositId =  endpoints?.get(Params.TERM_DEPOSIT_ID.ordinal) as String
        val requestBody = endpoints?.get(Params.NEW_NAME.ordinal) as RequestBody
        val call = api.updateTermDepositName(authorizeHeader!!, termDepositId, requestBody)
        val simpleCallback = createSimpleCallback(liveData) as Callback<GetTermDepositDetailResponse>
        call.enqueue(simpleCallback)

        return liveData
    }

}
