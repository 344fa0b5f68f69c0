/*
 * Starts the consent network calls through NetworkRepository, always with NO_CACHE so that each
 * fetch or update goes to the server. Each method wraps its arguments in a params list for an
 * endpoint class. It also hands over the lifecycle owner, the target live data and the error
 * event.
 */
package com.lornedor.foundation.consentmanagement.controller

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.consentmanagement.api.GetUserConsentEndPoint
import com.lornedor.foundation.consentmanagement.api.UpdateUserConsentEndPoint
import com.lornedor.foundation.data.network.NetworkRepository

class UserConsentController(private val networkRepository: NetworkRepository = NetworkRepository()) {

    fun fetchConsent(
        userId: String?,
        lifecycleOwner: LifecycleOwner,
        liveData: MutableLiveData<*>,
        sbsExceptionSingleLiveEvent: SingleLiveEvent<*>
    ) {
        networkRepository.fetch(
            lifecycleOwner,
            GetUserConsentEndPoint(listOf(userId)),
            liveData,
            sbsExceptionSingleLiveEvent,
            NetworkRepository.CACHE_POLICY.NO_CACHE
        )
    }

    fun updateConsent(
        consentStatus: Pair<Boolean, String>,
        locale: String?,
        userId: String?,
        lifecycleOwner: LifecycleOwner,
        liveData: MutableLiveData<*>,
        sbsExceptionSingleLiveEvent: SingleLiveEvent<*>
    ) {
        networkRepository.fetch(
            lifecycleOwner,
            UpdateUserConsentEndPoint(listOf(userId, consentStatus.first, consentStatus.second, locale)),
            liveData,
            sbsExceptionSingleLiveEvent,
            NetworkRepository.CACHE_POLICY.NO_CACHE
        )
    }
}
