/*
 * Builds the asynchronous PUT that records whether a user accepted one consent. Four params, read
 * by the ordinals of Param, become the user id path value and a request body of the accepted flag,
 * consent identifier and locale. The call is then enqueued with a callback built from liveData and
 * singleLiveEvent.
 */
package com.lornedor.foundation.consentmanagement.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.consentmanagement.RequestUpdateUserConsentStatus
import com.lornedor.foundation.data.network.entity.consentmanagement.ResponseUpdateUserConsentStatus
import retrofit2.Callback
import retrofit2.Retrofit

class UpdateUserConsentEndPoint(params: List<Any?>) : APIService(params) {

    /**
     * The entry order must match the params list order; UserConsentController passes user id,
     * accepted flag, identifier and locale in that order.
     */
    enum class Param {
        USER_ID,
        ACCEPTED,
        CONSENT_IDENTIFIER,
        LOCALE
    }

    override fun createEventLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>,
        singleLiveEvent: SingleLiveEvent<*>
    ): MutableLiveData<Any?> {
        val header = authorizationHeader
        val getUserConsentAPI = retrofit.create(UserConsentAPI::class.java)
        val userId = endpoints?.get(Param.USER_ID.ordinal) as String
        // Each of these casts throws if its param is null or of another type, so a null locale
        // from the caller fails here.
        val isAccepted = endpoints?.get(Param.ACCEPTED.ordinal) as Boolean
        val consentIdentifier = endpoints?.get(Param.CONSENT_IDENTIFIER.ordinal) as String
        val locale = endpoints?.get(Param.LOCALE.ordinal) as String

        val requestBody = RequestUpdateUserConsentStatus(isAccepted, consentIdentifier, locale)
        val call = getUserConsentAPI.updateConsent(header!!, userId, requestBody)
        val callback = createCallback(liveData, singleLiveEvent)
        @Suppress("UNCHECKED_CAST")
        call.enqueue(callback as Callback<ResponseUpdateUserConsentStatus>)
        return liveData
    }
}
