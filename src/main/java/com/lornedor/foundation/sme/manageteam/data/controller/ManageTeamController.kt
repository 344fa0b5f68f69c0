/*
 * Starts the team-management network requests through NetworkRepository, with the endpoint classes
 * as request builders. Each method returns nothing; the result arrives later in the LiveData the
 * caller passes in.
 */
package com.lornedor.foundation.sme.manageteam.data.controller

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.foundation.sme.manageteam.data.api.DeleteInvitationEndpoint
import com.lornedor.foundation.sme.manageteam.data.api.GetCustomerUsersEndpoint

class ManageTeamController(
    private val repository: NetworkRepository = NetworkRepository()
) {

    /**
     * Deletes an invitation.
     */
    fun deleteInvitation(
        owner: LifecycleOwner,
        deleteInvitationLiveData: MutableLiveData<*>,
        customerId: String,
        invitationId: String
    ) {
        // NO_CACHE makes every call go to the network instead of returning a stored response.
        repository.fetch(
            owner,
            DeleteInvitationEndpoint(customerId, invitationId),
            deleteInvitationLiveData,
            null,
            NetworkRepository.CACHE_POLICY.NO_CACHE
        )
    }

    /**
     * Gets the customer users.
     */
    fun getCustomerUsers(
        owner: LifecycleOwner,
        customerUsersLiveData: MutableLiveData<*>,
        customerId: String
    ) {
        // NO_CACHE keeps the user list current after changes such as deleting an invitation.
        repository.fetch(
            owner,
            GetCustomerUsersEndpoint(customerId),
            customerUsersLiveData,
            null,
            NetworkRepository.CACHE_POLICY.NO_CACHE
        )
    }
}
