/*
 * Retrofit interface for the breakdown POST. It sends the authorization header value and a JSON
 * body from QRCodeParserRequest, and returns a QRCodeParserResponse call.
 */
package com.lornedor.dbs.app.custom.qrcode.scanner.api

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface QRCodeParserAPIEndPoint {

    @POST("/qr/api/v2/Breakdown")
    fun postBreakdown(
        @Header("Authorization") bearerToken: String,
        @Body request: QRCodeParserRequest
    ): Call<QRCodeParserResponse>

}
