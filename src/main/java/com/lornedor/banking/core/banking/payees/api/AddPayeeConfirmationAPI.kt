/*
 * Retrofit interface that posts a new payee to the beneficiaries collection.
 */
package com.lornedor.banking.core.banking.payees.api

import com.lornedor.banking.core.banking.transfer.api.networkentities.AddPayeeRequest
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface AddPayeeConfirmationAPI {
    /**
     * The include query asks for the confirmation stage attributes in the reply. The relative path
     * is resolved against the Retrofit base URL, and the token is sent as given in Authorization.
     */
    @POST("dbs/banking/payments/v2/beneficiaries?include=stages.confirmation_stage.attributes")
    fun addPayee(
        @Header("Authorization") bearerToken: String,
        @Body data: AddPayeeRequest
    ): Call<PaymentsDetailsResponse>
}
