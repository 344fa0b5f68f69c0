/*
 * Declares the Retrofit PATCH that sends a prebuilt request body to one term deposit, identified
 * in the path, and reads back the detail response.
 */
package com.lornedor.banking.core.banking.product.termdeposit.api

import com.lornedor.banking.core.banking.product.termdeposit.api.networkentities.GetTermDepositDetailResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.Path

/**
 * Make the client be able to update a deposit name
 */
interface UpdateTermDepositNameAPI {

    /**
     * The body is sent as given, so its content type and shape are set by whoever builds the
     * RequestBody.
     */
    @PATCH("dbs/banking/accounts/v1/term-deposits/{id}")
    fun updateTermDepositName(
        @Header("Authorization") authKey: String,
        @Path(value = "id") termDepositId: String,
        @Body requestBody: RequestBody
    ): Call<GetTermDepositDetailResponse>

}
