/*
 * Sends a transaction-sync POST for one customer through the shared APIService machinery and
 * reports the outcome through the LiveData passed in by the base class.
 */
package com.lornedor.foundation.customer.api

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Callback
import retrofit2.Retrofit

// Manually triggers a transactions sync for the given customer by sending a POST request to transactions-sync-requests.
class CustomerTransactionSyncEndpoint(private val customerId: String) : APIService(emptyList()) {

    override fun createEventLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any?>, singleLiveEvent: SingleLiveEvent<Any?>): MutableLiveData<Any?> {
        val authorization = getAuthorizationHeader()
        val apiInterface = retrofit.create(AccountsAPI::class.java)
        // Builds a body such as {"customerId":"42"} for customerId 42, sent as application/json.
        val requestBody = JsonObject().run {
            addProperty("customerId", customerId)
            toString()
        }.toRequestBody("application/json".toMediaType())
        // getAuthorizationHeader must return a value here, because a null value throws before the
        // request is enqueued.
        val call = apiInterface.postTransactionsSync(authorization!!, requestBody)
        val callback = createCallback(liveData, singleLiveEvent) as Callback<ResponseBody>
        call.enqueue(callback)

        // Returned at once; the callback fills it in when the response arrives.
        return liveData
    }
}
