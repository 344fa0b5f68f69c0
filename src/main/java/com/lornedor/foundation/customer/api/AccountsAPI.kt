/*
 * Declares the Retrofit calls for customer data, KYC status, transaction sync and access profiles.
 * Each method returns a Call that the endpoint classes enqueue, and every method takes the bearer
 * value as its Authorization header.
 */
package com.lornedor.foundation.customer.api

import com.lornedor.foundation.data.network.entity.configuration.FoundationConfigurationDTO.AccessProfile
import com.lornedor.foundation.data.network.entity.customer.CustomerDto
import com.lornedor.foundation.data.network.entity.customer.CustomerKycStatusDto
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface AccountsAPI {

    /**
     * The same versioned Accept header is sent on the first three calls, while getAccessProfiles
     * declares no Accept header.
     */
    @Headers("Accept: application/vnd.fidor.de; version=1,text/json")
    @GET("dbs/onboarding/customers/v1/users/current")
    fun getCurrentCustomer(@Header("Authorization") bearerToken : String) : Call<CustomerDto>

    @Headers("Accept: application/vnd.fidor.de; version=1,text/json")
    @POST("dbs/banking/transaction/v1/transactions-sync-requests")
    fun postTransactionsSync(@Header("Authorization") bearerToken : String, @Body requestBody: RequestBody) : Call<ResponseBody>

    @Headers("Accept: application/vnd.fidor.de; version=1,text/json")
    @GET("dbs/onboarding/customers/v1/customers/{id}/kyc_status")
    fun getCustomerKycStatus(@Header("Authorization") bearerToken : String, @Path("id") customerId: String) : Call<CustomerKycStatusDto>

    /**
     * The response is a JSON array mapped to a list of AccessProfile rather than a single object.
     */
    @GET("dbs/onboarding/customers/v1/users/{user_id}/access-profiles")
    fun getAccessProfiles(@Header("Authorization") bearerToken : String, @Path("user_id") userId: String) : Call<List<AccessProfile>>
}
