/*
 * Declares the Retrofit GET for payment types; tag and futureTransferAllowed are optional query
 * parameters that Retrofit drops from the URL when they are null.
 */
package com.lornedor.banking.core.banking.transfer.api

import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentTypesResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

internal interface GetPaymentTypesEndpointAPI {
    @GET("dbs/banking/payments/v2/payment_types")
    fun getPaymentTypes(@Header("Authorization") bearerToken: String, @Query("tag") tag: String?, @Query("futureTransferAllowed") futureTransferAllowed: Boolean?): Call<PaymentTypesResponse>
}
