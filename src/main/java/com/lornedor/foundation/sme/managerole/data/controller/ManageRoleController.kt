/*
 * Routes role deletion and role change requests through NetworkRepository. Each method builds a
 * fresh endpoint from its ids and the ConfirmableActionManager, then passes it with the caller's
 * LiveData to fetch, which delivers the result. A default NetworkRepository is created when none
 * is supplied.
 */
package com.lornedor.foundation.sme.managerole.data.controller

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.foundation.sme.managerole.data.api.DeleteRoleEndPoint
import com.lornedor.foundation.sme.managerole.data.api.UpdateRoleEndPoint

class ManageRoleController(private val repository: NetworkRepository = NetworkRepository()) {

    /**
     * Call the delete role api with required params
     */
    fun deleteRole(
        owner: LifecycleOwner, customerId: String, userId: String,
        confirmableActionManager: ConfirmableActionManager,
        mutableLiveData: MutableLiveData<*>
    ) {
        // NO_CACHE makes every delete go to the network, so repeating it with the same ids does
        // not reuse a stored response.
        repository.fetch(
            owner,
            DeleteRoleEndPoint(customerId, userId, confirmableActionManager),
            mutableLiveData,
            null,
            NetworkRepository.CACHE_POLICY.NO_CACHE
        )
    }


    /**
     * Call the update role api with required params
     */
    fun updateRole(
        owner: LifecycleOwner, customerId: String, roleId: String, userId: String,
        confirmableActionManager: ConfirmableActionManager,
        mutableLiveData: MutableLiveData<*>
    ) {
        // Uses a new UpdateRoleEndPoint per call, so the role id is fixed when the call is made.
        // NO_CACHE keeps each update from being answered from cache.
        repository.fetch(
            owner,
            UpdateRoleEndPoint(customerId, roleId, userId, confirmableActionManager),
            mutableLiveData,
            null,
            NetworkRepository.CACHE_POLICY.NO_CACHE
        )
    }

}
