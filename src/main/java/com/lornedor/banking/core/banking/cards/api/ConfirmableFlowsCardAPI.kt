/*
 * Declares a Retrofit PATCH call that sends a FlowsCardRequest body for one card, identified by
 * its id in the path, and returns the raw response body unparsed.
 */
package com.lornedor.banking.core.banking.cards.api

import com.lornedor.banking.core.banking.cards.api.networkentities.FlowsCardRequest
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.PATCH

interface ConfirmableFlowsCardAPI {

    @PATCH("dbs/banking/cards/v3/cards/{cardId}")
    fun updateCardFlow(@Header("Authorization") bearerToken: String,
                       @retrofit2.http.Path("cardId") cardId: String,
                       @retrofit2.http.Body flowsCardRequest: FlowsCardRequest): Call<ResponseBody>
}
