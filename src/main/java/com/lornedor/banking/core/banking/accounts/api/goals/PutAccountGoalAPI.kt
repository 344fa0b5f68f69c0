/*
 * Retrofit declaration of the PUT that replaces an account goal: the id fills the {id} path
 * segment, the PutAccountGoalRequest is the body and the reply becomes AccountGoalResponse.
 */
package com.lornedor.banking.core.banking.accounts.api.goals

import com.lornedor.banking.core.banking.accounts.api.networkentities.AccountGoalResponse
import com.lornedor.banking.core.banking.accounts.api.networkentities.PutAccountGoalRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

interface PutAccountGoalAPI {
        @PUT("dbs/banking/accounts/v1/goals/{id}")
        fun putAccountGoal(
                @Header("Authorization") bearerToken: String,
                @Path("id") id: String,
                @Body data: PutAccountGoalRequest
        ): Call<AccountGoalResponse>
}
