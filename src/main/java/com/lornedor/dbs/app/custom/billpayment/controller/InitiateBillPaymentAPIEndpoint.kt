/*
 * Runs the initiate-bill-payment request as a confirmable service. It takes the request body from
 * the endpoints list, sends the call asynchronously to the bill payment base URL, and returns the
 * result through the LiveData the caller passed in.
 */
package com.lornedor.dbs.app.custom.billpayment.controller

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.lornedor.dbs.app.custom.utils.billPaymentBaseUrl
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableService
import retrofit2.Retrofit

class InitiateBillPaymentAPIEndpoint(
    params: List<Any>,
    manager: ConfirmableActionManager
) : ConfirmableService(params, manager) {
    enum class Param {
        REQUEST_BODY,
    }

    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<*>): MutableLiveData<*> {
        val accessToken = authorizationHeader
        // newBuilder keeps the given Retrofit's client and converters and changes only the base
        // URL.
        val apiService = retrofit.newBuilder().baseUrl(billPaymentBaseUrl()).build().create(InitiateBillPaymentAPI::class.java)
        // REQUEST_BODY's ordinal is 0, so the JsonObject must be the first entry in the endpoints
        // list.
        val requestBody = endpoints?.get(Param.REQUEST_BODY.ordinal) as JsonObject
        val call = apiService.initiateBillPayment(accessToken!!, requestBody)
        // The callback fills the same liveData that is returned right away, and the response
        // arrives later.
        call.enqueue(createCallback(liveData))
        return liveData
    }
}
