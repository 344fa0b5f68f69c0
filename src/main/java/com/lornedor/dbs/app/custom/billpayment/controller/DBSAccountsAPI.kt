/*
 * Declares the Retrofit suspend call that returns the customer's accounts as a JSON:API document;
 * RetrofitInstance builds the implementation.
 */
package com.lornedor.dbs.app.custom.billpayment.controller

import com.github.jasminb.jsonapi.JSONAPIDocument
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

private const val PATH_ACCOUNTS = "dbs/banking/accounts/v1/accounts"

interface DBSAccountsAPI {
    /**
     * The path has no leading slash, so it is appended to the base URL's own path. Retrofit leaves
     * out null query values, so by default only sort=created_at is sent.
     */
    @GET(value = PATH_ACCOUNTS)
    suspend fun getAccounts(
        @Header("Authorization") bearerToken: String,
        @Query("payment_type_id") paymentID: String? = null,
        @Query("state") state: String? = null,
        @Query("sort") sort: String? = "created_at"
    ): JSONAPIDocument<List<Account>>?

    companion object
}
