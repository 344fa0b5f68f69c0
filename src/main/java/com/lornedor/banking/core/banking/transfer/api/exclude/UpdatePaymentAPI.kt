/*
 * Retrofit interface for a PUT that updates one payment by id. It sends a PaymentsDetailsRequest
 * body with an Authorization header and returns a Call of PaymentsDetailsResponse.
 */
package com.lornedor.banking.core.banking.transfer.api.exclude

import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsRequest
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

interface UpdatePaymentAPI {

    /**
     * The id argument fills the {id} path segment, and the fixed include query is sent with every
     * call.
     */
    @PUT("dbs/banking/payments/v2/payments/{id}?include=stages.confirmation_stage.attributes")
    fun updatePayment(@Header("Authorization") bearerToken: String,
                      @Body data: PaymentsDetailsRequest, @Path("id") id: String): Call<PaymentsDetailsResponse>
}
