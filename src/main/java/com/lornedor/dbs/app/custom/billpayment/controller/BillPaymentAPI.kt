package com.lornedor.dbs.app.custom.billpayment.controller

import com.google.gson.JsonObject
import com.lornedor.dbs.app.custom.billpayment.entities.InvoiceDetails

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Interface with all the endpoints defined for the bill payment module
 *
 */
internal interface BillPaymentAPI {
    /**
     * The leading slash makes Retrofit resolve the path from the base URL's host root.
     */
    @POST("/billpayment/v3/getbill")
    suspend fun getBill(
        @Header("Authorization") bearerToken: String,
        @Body data: JsonObject
    ): ArrayList<InvoiceDetails>?
}
