/*
 * Retrofit declaration of the DELETE request that removes one account goal, with the Authorization
 * header and the goal id as path segment.
 */
package com.lornedor.banking.core.banking.accounts.api.goals

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Header
import retrofit2.http.Path

interface DeleteAccountGoalAPI {
        @DELETE("dbs/banking/accounts/v1/goals/{id}")
        fun deleteAccountGoal(
                @Header("Authorization")
                bearerToken: String,
                @Path("id") id: String
        ): Call<Unit>
}
