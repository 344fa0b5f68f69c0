/*
 * Declares the Retrofit endpoints for the current customer, the account list and the payment
 * types. Each one takes the access token as the Authorization header value, and each path resolves
 * against the Retrofit base URL.
 */
package com.lornedor.dbs.app.custom.billpayment.controller

import com.lornedor.dbs.app.custom.billpayment.entities.CustomerResponse
import com.lornedor.dbs.app.custom.billpayment.entities.LIBAccountsResponse
import com.lornedor.dbs.app.custom.transferlist.PaymentTypesResponse
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface CustomersAPI {
    @GET("dbs/onboarding/customers/v1/customers/current")
    suspend fun fetchCustomer(
        @Header("Authorization") bearerToken: String
    ): CustomerResponse

    /**
     * Retrofit leaves out a query parameter whose value is null, so by default only
     * sort=created_at is sent; a caller can pass null for sort to drop it as well.
     */
    @GET("dbs/banking/accounts/v1/accounts")
    suspend fun fetchAccounts(
        @Header("Authorization") bearerToken: String,
        @Query("payment_type_id") paymentID: String? = null,
        @Query("state") state: String? = null,
        @Query("sort") sort: String? = "created_at",
    ): LIBAccountsResponse

    @GET("dbs/banking/payments/v2/payment_types")
    suspend fun fetchPaymentTypes(
        @Header("Authorization") bearerToken: String
    ): PaymentTypesResponse
}
