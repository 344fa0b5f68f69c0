/*
 * Starts two-factor authentication by packing the workflow code and user id into a positional
 * parameter list. It then asks the network repository to run the confirmable endpoint with no
 * caching, and the outcome arrives in the caller's LiveData.
 */
package com.lornedor.onboarding.ui.authentication

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.data.network.NetworkRepository

class UserAuthenticationController(
        private var networkRepository: NetworkRepository = NetworkRepository()){

    fun startTwoFactorAuthentication(workflowCode: String,
                                     userID: String,
                                     manager: ConfirmableActionManager,
                                     lifecycleOwner: LifecycleOwner?,
                                     liveData: MutableLiveData<Any?>) {
        val params = ArrayList<String>()
        // add(index, value) on an empty list only works with index 0 first and then 1. If the enum
        // order were swapped, the first add would use index 1 and throw IndexOutOfBoundsException.
        params.add(TwoFactorAuthenticationAPIEndpoint.Param.WORKFLOW_CODE.ordinal, workflowCode)
        params.add(TwoFactorAuthenticationAPIEndpoint.Param.USER_ID.ordinal, userID)
        networkRepository.fetchWithoutEvent(lifecycleOwner,
                TwoFactorAuthenticationAPIEndpoint(params, manager),
                liveData,
                NetworkRepository.CACHE_POLICY.NO_CACHE)
    }
}
