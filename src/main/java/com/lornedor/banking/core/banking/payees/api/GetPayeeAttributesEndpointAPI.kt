/*
 * Retrofit interface that reads the attributes of the add-payee stage within a payment type's
 * add-payee flow.
 */
package com.lornedor.banking.core.banking.payees.api

import com.lornedor.banking.core.banking.payment.api.networkentities.AttributesResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface GetPayeeAttributesEndpointAPI {
    /**
     * The id fills the payment_types segment, so it names a payment type rather than a payee.
     */
    @GET("dbs/banking/payments/v2/payment_types/{id}/flows/add_payee_flows/stages/add_payee_stage/attributes")
    fun getPayeeAttributes(
        @Header("Authorization") bearerToken: String,
        @Path("id") id: String
    ): Call<AttributesResponse>
}
