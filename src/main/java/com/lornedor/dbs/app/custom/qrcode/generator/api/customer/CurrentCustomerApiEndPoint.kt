/*
 * Retrofit declaration of the GET request for the current customer; the token is sent in the
 * Authorization header and the include query carries one comma-separated string.
 */
package com.lornedor.dbs.app.custom.qrcode.generator.api.customer

import com.lornedor.dbs.app.custom.billpayment.entities.CustomerResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Query

interface CurrentCustomerApiEndPoint {
    /**
     * This Accept header is fixed for every call to this method.
     */
    @Headers("Accept: application/vnd.fidor.de; version=1,text/json")
    @GET("dbs/onboarding/customers/v1/customers/current")
    fun getCurrentCustomer(
        @Header("Authorization") bearerToken: String,
        @Query("include") fields: String,
    ): Call<CustomerResponse>
}
