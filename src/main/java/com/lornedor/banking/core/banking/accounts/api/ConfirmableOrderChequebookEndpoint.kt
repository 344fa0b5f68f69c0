/*
 * Submits a chequebook order through ConfirmableService. It reads the account ID and the already
 * built request from the positional endpoints list, then enqueues the POST with the callback from
 * createCallback. It returns the same LiveData it received.
 */
package com.lornedor.banking.core.banking.accounts.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.accounts.api.networkentities.OrderChequebookRequest
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableService
import okhttp3.ResponseBody
import retrofit2.Retrofit

class ConfirmableOrderChequebookEndpoint(
    params: MutableList<Any?>,
    manager: ConfirmableActionManager
) : ConfirmableService(params, manager) {

    /**
     * Ordinals index the params list: the ID goes at 0 and the request object at 1. Any other
     * order makes the casts below throw.
     */
    enum class Params {
        ID,
        ORDER_CHEQUEBOOK_REQUEST
    }

    override fun createLegacyLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>
    ): MutableLiveData<Any?> {
        // When endpoints is null, no call is made and the LiveData is returned untouched.
        endpoints?.let { llparams ->

            val apiService = retrofit.create(
                ConfirmableOrderChequebookAPI::class.java
            )
            val token: String = retrieveAndBuildTokenHeader()
            val id = llparams[Params.ID.ordinal] as String
            val orderChequebookRequest =
                llparams[Params.ORDER_CHEQUEBOOK_REQUEST.ordinal] as OrderChequebookRequest

            val call = apiService.orderChequebook(
                bearerToken = token,
                id = id,
                orderChequebookRequest = orderChequebookRequest
            )

            call.enqueue(createCallback<ResponseBody>(liveData))
        }
        return liveData
    }
}
