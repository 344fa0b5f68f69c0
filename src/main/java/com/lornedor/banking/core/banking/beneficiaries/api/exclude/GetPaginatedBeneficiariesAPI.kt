/*
 * Declares a Retrofit GET of beneficiaries whose query string comes entirely from a caller-built
 * map; encoded = false makes Retrofit URL-encode its names and values.
 */
package com.lornedor.banking.core.banking.beneficiaries.api.exclude

import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.PayeesListItems

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.QueryMap

interface GetPaginatedBeneficiariesAPI {

    @GET("dbs/banking/payments/v2/beneficiaries")
    fun fetchBeneficiaries(@Header("Authorization") bearerToken: String,
                           @QueryMap(encoded = false) queryFilterMap: Map<String, @JvmSuppressWildcards Any?>,
    ): Call<PayeesListItems>
}
