/*
 * Retrofit declaration of a POST that sends QRStringRequestData and returns QRStringResponse.
 */
package com.lornedor.dbs.app.custom.qrcode.generator.api.qr

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface QRStringAPIEndPoint {
    /**
     * The leading slash resolves against the base URL's host root, dropping any base path.
     */
    @POST("/qr/api/v2/Static")
    fun createStaticQr(
        @Header("Authorization") bearerToken: String,
        @Body requestData: QRStringRequestData
    ): Call<QRStringResponse>
}
