/*
 * Starts the two invite network calls through NetworkRepository, always without caching. Each call
 * first posts a LOADING Resource to the caller's response LiveData so observers can show progress.
 * The repository then delivers the result or error into the same LiveData objects, tied to the
 * given LifecycleOwner.
 */
package com.lornedor.foundation.sme.invite.data.controller

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.sme.invite.data.api.GetSMERolesEndPoint
import com.lornedor.foundation.sme.invite.data.api.SendUserInviteEndPoint
import org.json.JSONObject

class SendInviteController(private val repository: NetworkRepository = NetworkRepository()){

    /**
     * The cast lets a LOADING Resource be posted into a LiveData of unknown element type.
     */
    fun loadRoles(owner : LifecycleOwner, response : MutableLiveData<*>, error : SingleLiveEvent<*>){
        (response as MutableLiveData<Any?>).postValue(
            Resource<Any?>().apply { status = Resource.STATUS.LOADING }
        )
        repository.fetch(owner,GetSMERolesEndPoint(),response,error,NetworkRepository.CACHE_POLICY.NO_CACHE)
    }

    fun sendUserInvite(owner: LifecycleOwner, customerId: String, response: MutableLiveData<*>, error: SingleLiveEvent<*>,input : JSONObject) {
        (response as MutableLiveData<Any?>).postValue(
            Resource<Any?>().apply { status = Resource.STATUS.LOADING }
        )
        repository.fetch(owner,SendUserInviteEndPoint(customerId,input),response,error,NetworkRepository.CACHE_POLICY.NO_CACHE)
    }



}
