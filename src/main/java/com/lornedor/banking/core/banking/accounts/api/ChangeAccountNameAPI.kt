/*
 * Declares a Retrofit PUT that renames an account by sending a ChangeAccountNameRequest body to
 * the account's path, with the bearer token in the Authorization header. The response is an
 * Account inside a JSON:API document.
 */
package com.lornedor.banking.core.banking.accounts.api

import com.github.jasminb.jsonapi.JSONAPIDocument
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.api.networkentities.ChangeAccountNameRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

interface ChangeAccountNameAPI {

    /**
     * Changes the name of an account
     *
     * @return Account
     */
    @PUT("dbs/banking/accounts/v1/accounts/{id}")
    fun changeAccountName(
        @Header("Authorization") bearerToken: String,
        @Path("id") id: String,
        @Body changeAccountNameRequest: ChangeAccountNameRequest
    ): Call<JSONAPIDocument<Account>>
}
