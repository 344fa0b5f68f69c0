package com.lornedor.banking.core.banking.cards.api

import com.lornedor.banking.core.banking.cards.api.networkentities.FlowsCardSecretsResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Interface for making network calls related to getting the card secrets of a member
 *
 */
interface GetCardSecretsApi {

    /**
     * actionId is optional; Retrofit omits a null query value, so the default requests secrets
     * without an action.
     */
    @GET("dbs/banking/cards/v3/cards/{cardId}/secrets")
    fun getCardSecretsByAction(@Header("Authorization") bearerToken: String,
                               @Path("cardId") cardId:String,
                               @Query("actionId") actionId: String? = null): Call<FlowsCardSecretsResponse>
}
