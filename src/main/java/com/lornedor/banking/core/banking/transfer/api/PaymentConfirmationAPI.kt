/*
 * Declares the Retrofit POST that submits payment details and asks, through the include query in
 * the path, for the confirmation stage attributes to be embedded in the PaymentsDetailsResponse.
 */
package com.lornedor.banking.core.banking.transfer.api

import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsRequest
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

internal interface PaymentConfirmationAPI {
    @POST("dbs/banking/payments/v2/payments?include=stages.confirmation_stage.attributes")
    fun confirmPaymentDetails(@Header("Authorization") bearerToken: String, @Body data: PaymentsDetailsRequest) : Call<PaymentsDetailsResponse>
}
