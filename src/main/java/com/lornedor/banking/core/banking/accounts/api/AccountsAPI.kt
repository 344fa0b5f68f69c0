/*
 * Declares Retrofit calls to list accounts and to fetch one account by ID. Both send the bearer
 * token as the Authorization header. The list comes wrapped in a JSON:API document, while the
 * single account is parsed straight into Account.
 */
package com.lornedor.banking.core.banking.accounts.api

import com.github.jasminb.jsonapi.JSONAPIDocument
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface AccountsAPI {

    /**
     * Every query value is nullable, and Retrofit leaves out a parameter whose value is null. Each
     * states entry is sent as its own states parameter.
     */
    @GET("dbs/banking/accounts/v1/accounts")
    fun getAccounts(
        @Header("Authorization") bearerToken: String,
        @Query("payment_type_id") paymentID: String?,
        @Query("states") state: Array<String>?,
        @Query("sort") sort: String?,
        @Query("relation_type") relationType: String?,
        @Query("allow_stale") allowStale: Boolean?,
        @Query("range") range: String?
    ): Call<JSONAPIDocument<MutableList<Account>>>

    @GET("dbs/banking/accounts/v1/accounts/{id}")
    fun getAccount(
        @Header("Authorization") bearerToken: String,
        @Path("id") accountId: String
    ): Call<Account>

    companion object {}
}
