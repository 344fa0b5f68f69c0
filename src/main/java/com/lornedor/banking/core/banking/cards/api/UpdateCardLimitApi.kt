/*
 * Declares a Retrofit PUT to cards/{cardId}/{flow}/{id} carrying a PersonalisedAmount body. Path
 * values bind by name, so the argument order need not follow the URL.
 */
package com.lornedor.banking.core.banking.cards.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

interface UpdateCardLimitApi
{
    @PUT("dbs/banking/cards/v3/cards/{cardId}/{flow}/{id}")
    fun updateCardLimit(@Header("Authorization") bearerToken: String,
                        @Path("flow") flow:String,
                        @Body personalizedAmount:PersonalisedAmount,
                        @Path("cardId") cardId:String,
                        @Path("id") limitId:String
    ): Call<ResponseBody>
}
