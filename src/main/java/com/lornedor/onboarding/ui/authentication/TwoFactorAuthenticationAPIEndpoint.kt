/*
 * Wraps the two-factor request as a confirmable service. It reads the workflow code and customer
 * id from the params list by Param ordinal, sends the request through Retrofit, and passes the
 * base class's callback to deliver the reply.
 */
package com.lornedor.onboarding.ui.authentication

import androidx.lifecycle.MutableLiveData

import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableService

import retrofit2.Retrofit

internal class TwoFactorAuthenticationAPIEndpoint(params: List<String>, manager: ConfirmableActionManager) :  ConfirmableService(params, manager) {

    /**
     * The ordinals are list positions, so the workflow code sits at index 0 and the user id at
     * index 1.
     */
    enum class Param { WORKFLOW_CODE, USER_ID }

    @Suppress("UNCHECKED_CAST")
    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any?>): MutableLiveData<Any?> {
        val accessToken: String = getServiceName()
        val code: String = endpoints?.get(Param.WORKFLOW_CODE.ordinal) as String
        val customerId = endpoints?.get(Param.USER_ID.ordinal) as String
        val twoFactorAuthenticationAPI = retrofit.create(TwoFactorAuthenticationAPI::class.java)
        val call = twoFactorAuthenticationAPI.twoFactorAuthentication(accessToken, code, customerId)
        // The call runs asynchronously, so the same liveData is returned at once and is filled
        // later through the callback.
        call.enqueue(this.createCallback(liveData))
        return liveData
    }
}
