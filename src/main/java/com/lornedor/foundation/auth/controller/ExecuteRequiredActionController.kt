package com.lornedor.foundation.auth.controller

import androidx.lifecycle.LifecycleOwner
import com.lornedor.foundation.auth.domain.interfaces.ExecuteRequiredActionEndPoint
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.foundation.data.network.client.NetworkClientManager
import com.lornedor.foundation.data.network.entity.auth.RequiredActionRequest

/**
 * Controller class responsible for handling the execution of required actions.
 * It holds the repository instance and provides a method to initiate the actual
 * network request execution through the repository.
 */
class ExecuteRequiredActionController(
    private val repository: NetworkRepository =
        NetworkRepository(
            NetworkClientManager.getRetrofit(
                NetworkClientManager.CLIENT.AUTH
            )
        )
) {

    /**
     * Executes the specified required action.
     * It delegates the call to the repository and observes the result using LiveData.
     */
    fun execute(
        owner: LifecycleOwner,
        request: RequiredActionRequest,
        liveData: SingleLiveEvent<Any?>
    ) {
        // Responses are never served from cache, so every required action reaches the server. The
        // outcome is posted to the caller's SingleLiveEvent. By default the repository is built on
        // the AUTH Retrofit client unless another is passed in.
        repository.fetchWithoutEvent(
            owner,
            ExecuteRequiredActionEndPoint(request),
            liveData,
            NetworkRepository.CACHE_POLICY.NO_CACHE
        )
    }
}
