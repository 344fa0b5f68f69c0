/*
 * Requests a static QR string. createEventLiveData takes the request body from the constructor
 * params at the REQ_PAYLOAD position and posts it with the bearer token. It returns liveData at
 * once while the call runs asynchronously.
 */
package com.lornedor.dbs.app.custom.qrcode.generator.api.qr

import androidx.lifecycle.MutableLiveData

import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService

import retrofit2.Callback
import retrofit2.Retrofit

class QRStringAPI(params: List<Any?>) : APIService(params) {

    /**
     * Each constant's ordinal is its index in the params list, so REQ_PAYLOAD reads index 0.
     */
    enum class Param {
        REQ_PAYLOAD
    }

    override fun createEventLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<*>,
        singleLiveEvent: SingleLiveEvent<*>
    ): MutableLiveData<*> {
        val bearerToken =
            checkNotNull(authorizationHeader) // Get user access token.
        val endpoint = retrofit.create(
            QRStringAPIEndPoint::class.java
        ) // Retrofit API end point.
        // If endpoints is null or the entry is not a QRStringRequestData, the cast throws before
        // any request is sent.
        val paramReqPayload =
            endpoints?.get(Param.REQ_PAYLOAD.ordinal) as QRStringRequestData // Api parameter1.
        val call =
            endpoint.createStaticQr(bearerToken, paramReqPayload)
        call.enqueue(createCallback(liveData, singleLiveEvent) as Callback<QRStringResponse>)
        return liveData
    }

}
