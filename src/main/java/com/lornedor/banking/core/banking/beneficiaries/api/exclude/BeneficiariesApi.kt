/*
 * Declares a Retrofit GET for one page of beneficiaries, filtered by state and sorted, returning
 * the parsed PayeesListItems as a Call.
 */
package com.lornedor.banking.core.banking.beneficiaries.api.exclude

import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.PayeesListItems

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Query

interface BeneficiariesApi {

    /**
     * Retrofit omits a query parameter whose argument is null, so a null futureTransferAllowed or
     * include drops that filter.
     */
    @GET("dbs/banking/payments/v2/beneficiaries")
    @Headers("Accept: application/vnd.fidor.de; version=1,text/json")
    fun getBeneficiaries(
            @Header("Authorization") bearerToken: String,
            @Query("filter[state]") state: String,
            @Query("filter[futureTransferAllowed]") futureTransferAllowed: Boolean?,
            @Query("sort") orderBy: String,
            @Query("page[number]") page: Int,
            @Query("page[size]") perPage: Int,
            @Query("include") include: String?
    ): Call<PayeesListItems>
}
