/*
 * Retrofit declaration of the POST that creates an account goal; the PostAccountGoalRequest is
 * serialized as the body and the reply is parsed into AccountGoalResponse.
 */
package com.lornedor.banking.core.banking.accounts.api.goals

import com.lornedor.banking.core.banking.accounts.api.networkentities.AccountGoalResponse
import com.lornedor.banking.core.banking.accounts.api.networkentities.PostAccountGoalRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface PostAccountGoalAPI {
        @POST("dbs/banking/accounts/v1/goals")
        fun postAccountGoal(
                @Header("Authorization") bearerToken: String,
                @Body data: PostAccountGoalRequest
        ): Call<AccountGoalResponse>
}
