package com.lornedor.banking.core.banking.cards.api

import com.lornedor.banking.core.banking.cards.api.networkentities.CardResponse
import com.lornedor.banking.core.banking.cards.api.networkentities.Limit
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

/**
 * Interface for making network calls related to getting the card details of a member
 *
 */
interface GetCardAPI {

    /**
     * Fetches one card; unlike the card list, this response types its limits as a list of nullable
     * Limit.
     */
    @GET("dbs/banking/cards/v3/cards/{cardId}")
    fun getCard(@Header("Authorization") bearerToken: String,
                               @Path("cardId") cardID:String): Call<CardResponse<List<Limit?>>>
}
