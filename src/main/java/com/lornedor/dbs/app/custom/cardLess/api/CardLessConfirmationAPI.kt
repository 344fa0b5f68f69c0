/*
 * Sends a card-less withdrawal as a confirmable operation. Values are read by position from
 * endpoints, packed into a request, and posted with the authorization header and confirmable
 * version v2. The reply later reaches the returned liveData through createCallback.
 */
package com.lornedor.dbs.app.custom.cardLess.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableService
import retrofit2.Retrofit

class CardLessConfirmationAPI(params: List<Any>, manager: ConfirmableActionManager) : ConfirmableService(params, manager) {
	
	/**
	 * Each ordinal is the index of a value in endpoints, so this order must match the order the
	 * values are supplied in.
	 */
	enum class Param {
		AMOUNT,
		ACCOUNT_NUMBER,
		DBS_USER_ID,
		SCHEMA ;
	}
	
	override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any>): MutableLiveData<Any> {
		val authHeader = authorizationHeader
		val endpoint = retrofit.create(CardLessConfirmationAPIEndPoint::class.java)
		endpoint.sendWithdrawal(
				authHeader!!,
				"v2",
				CardLessWithdrawalRequest(endpoints?.get(Param.ACCOUNT_NUMBER.ordinal) as String, endpoints?.get(Param.AMOUNT.ordinal) as String, endpoints?.get(Param.DBS_USER_ID.ordinal) as String, endpoints?.get(Param.SCHEMA.ordinal) as String)
		                      )
				.enqueue(createCallback(liveData))
		return liveData
	}
}
