/*
 * Sends the payment creation call. It reads the request body from the service's endpoints, adds
 * the authorization header, and enqueues the Retrofit call asynchronously. The base class's simple
 * callback fills the supplied LiveData, which is returned at once, before any response arrives.
 */
package com.lornedor.dbs.app.custom.qrcode.payment.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsResponse
import com.lornedor.foundation.data.network.APIService
import retrofit2.Callback
import retrofit2.Retrofit

class QrPaymentPreConfirmationAPI(params: List<Any>) : APIService(params) {

    enum class Param {
        PAYMENT_DETAILS_REQUEST
    }

    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any>): MutableLiveData<Any> {
        val authorization = getAuthorizationHeader()
        // PAYMENT_DETAILS_REQUEST has ordinal 0, so the body must be the first element of
        // endpoints.
        val data = endpoints?.get(Param.PAYMENT_DETAILS_REQUEST.ordinal) as CreatePaymentRequestBody
        val call = retrofit.create(QrPaymentPreConfirmationAPIEndPoint::class.java)
            .createPayment(authorization!!, data)
        val callback = createSimpleCallback(liveData) as Callback<PaymentsDetailsResponse>
        call.enqueue(callback)
        return liveData
    }
}
