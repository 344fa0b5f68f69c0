/*
 * Sends a scanned QR string to the breakdown endpoint with the authorization header. The call is
 * enqueued with the callback from createCallback, which fills the supplied live data. The live
 * data is returned at once and gets its value only when the asynchronous response arrives.
 */
package com.lornedor.dbs.app.custom.qrcode.scanner.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import retrofit2.Callback
import retrofit2.Retrofit

class QRCodeParserAPI(params: List<Any?>) : APIService(params) {

    enum class Param {
        QR_STRING
    }

    override fun createEventLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<*>,
        singleLiveEvent: SingleLiveEvent<*>,
    ): MutableLiveData<*> {
        val authorization = getAuthorizationHeader()
        // The entry at the QR_STRING ordinal, index 0, holds the QR text. Calling toString on a
        // null value yields the text "null".
        val qrString = endpoints?.get(Param.QR_STRING.ordinal)
        retrofit.create(QRCodeParserAPIEndPoint::class.java)
            .postBreakdown(
                authorization!!,
                QRCodeParserRequest(
                    qrString.toString()
                )
            )
            .enqueue(createCallback(liveData, singleLiveEvent) as Callback<QRCodeParserResponse>)
        return liveData
    }

}
