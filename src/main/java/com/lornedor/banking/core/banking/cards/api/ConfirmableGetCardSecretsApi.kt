/*
 * Declares a Retrofit GET for one card's secrets by card id, returning the raw response body for
 * the caller to parse.
 */
package com.lornedor.banking.core.banking.cards.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface ConfirmableGetCardSecretsApi
{
    @GET("dbs/banking/cards/v3/cards/{cardId}/secrets")
    fun getCardSecrets(@Header("Authorization") bearerToken: String,
                                       @Path("cardId") cardId:String
    ): Call<ResponseBody>
}
