/*
 * Declares the Retrofit GET that returns the attributes of the add-payment-details stage in the
 * manage-payments flow, for the payment type with the given id.
 */
package com.lornedor.banking.core.banking.transfer.api

import com.lornedor.banking.core.banking.payment.api.networkentities.AttributesResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

internal interface GetPaymentAttributesEndpointAPI {
    @GET("dbs/banking/payments/v2/payment_types/{id}/flows/manage_payments_flows/stages/add_payment_details_stage/attributes")
    fun getPaymentAttributes(@Header("Authorization") bearerToken: String, @Path("id") paymentId: String) : Call<AttributesResponse>
}
