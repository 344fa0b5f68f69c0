/*
 * Declares the Retrofit PUT that confirms the beneficiary named by id, returning the raw response
 * body unparsed.
 */
package com.lornedor.banking.core.banking.beneficiaries.api.exclude

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Path

interface ConfirmBeneficiaryEndpointApi {

    /**
     * The v2 argument is sent as the X-Fos-Confirmable-Version header value.
     */
    @PUT("dbs/banking/payments/v2/beneficiaries/{id}/confirm")
    @Headers("Accept: application/vnd.fidor.de; version=1,text/json")
    fun confirm(
            @Header("Authorization") bearerToken: String,
            @Header("X-Fos-Confirmable-Version") v2: String,
            @Path("id") id: String): Call<ResponseBody>
}
