/*
 * Retrofit interface that updates an existing payee by id with a PUT.
 */
package com.lornedor.banking.core.banking.payees.api

import com.lornedor.banking.core.banking.transfer.api.networkentities.AddPayeeRequest
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

interface PayeeUpdateAPI {
    /**
     * The body reuses AddPayeeRequest, so an update has the same shape as a creation, and the
     * reply is the same PaymentsDetailsResponse.
     */
    @PUT("dbs/banking/payments/v2/beneficiaries/{id}")
    fun updatePayee(
        @Header("Authorization") bearerToken: String,
        @Body data: AddPayeeRequest,
        @Path("id") id: String
    ): Call<PaymentsDetailsResponse>
}
