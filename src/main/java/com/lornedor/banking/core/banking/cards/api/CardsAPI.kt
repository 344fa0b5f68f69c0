package com.lornedor.banking.core.banking.cards.api

import com.lornedor.banking.core.banking.cards.api.networkentities.CardResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * Interface for making network calls related to getting the card details of a member
 *
 */
interface CardsAPI {

    @GET("dbs/banking/cards/v3/cards")
    fun getCards(@Header("Authorization") bearerToken: String): Call<List<CardResponse<List<String>>>>

    /**
     * Both calls share one path; the accountId query narrows the list to the cards of a single
     * account.
     */
    @GET("dbs/banking/cards/v3/cards")
    fun getCardsByAccount(@Header("Authorization") bearerToken: String,
                          @Query("accountId") accountID: String): Call<List<CardResponse<List<String>>>>
}
