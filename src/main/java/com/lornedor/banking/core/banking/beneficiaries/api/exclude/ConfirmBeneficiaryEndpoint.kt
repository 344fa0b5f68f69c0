/*
 * Confirms one beneficiary with an asynchronous PUT through ConfirmBeneficiaryEndpointApi,
 * reporting the outcome into the caller's LiveData via createCallback.
 */
package com.lornedor.banking.core.banking.beneficiaries.api.exclude

import androidx.lifecycle.MutableLiveData

import com.lornedor.foundation.confirmableoperations.ConfirmableService

import okhttp3.ResponseBody

import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import retrofit2.Retrofit

class ConfirmBeneficiaryEndpoint protected constructor(manager: ConfirmableActionManager) : ConfirmableService(null, manager) {

    enum class Param {
        ID
    }

    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any>): MutableLiveData<Any> {
        val authHeader = authorizationHeader

        // The id must be a String at the ID position of endpoints; otherwise the unsafe cast
        // throws.
        val beneficiaryId = endpoints?.get(Param.ID.ordinal) as String
        val service = retrofit.create(ConfirmBeneficiaryEndpointApi::class.java)
        service.confirm(authHeader!!, "v2", beneficiaryId).enqueue(createCallback<ResponseBody>(liveData))
        // The LiveData is returned before the call completes.
        return liveData
    }
}
