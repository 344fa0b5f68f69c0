/*
 * Declares the Retrofit GET for one term deposit's details, with the id placed in the path and an
 * optional customerId query that Retrofit omits when null.
 */
package com.lornedor.banking.core.banking.product.termdeposit.api

import com.lornedor.banking.core.banking.product.termdeposit.api.networkentities.GetTermDepositDetailResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface GetTermDepositDetailsByIdAPI {

    @GET("dbs/banking/accounts/v1/term-deposits/{id}")
    fun getTermDepositDetails(
        @Header("Authorization") authKey: String,
        @Path("id") termDepositId: String,
        @Query("customerId") customerId: String?
    ): Call<GetTermDepositDetailResponse>

}
