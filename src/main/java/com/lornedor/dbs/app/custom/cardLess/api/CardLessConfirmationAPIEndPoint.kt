/*
 * Retrofit interface that posts the withdrawal request as the body, with authorization and
 * confirmable-version headers, and returns the raw response body.
 */
package com.lornedor.dbs.app.custom.cardLess.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface CardLessConfirmationAPIEndPoint {
	@POST("api/iso/1.0.0/cardless/send")
	fun sendWithdrawal(@Header("Authorization") authHeader: String, @Header("X-Fos-Confirmable-Version") xFosConfirmableVersion: String, @Body cardLessWithdrawalRequest: CardLessWithdrawalRequest): Call<ResponseBody>
}
