/*
 * Sends the DELETE request that removes one invitation of a customer. The result is delivered
 * asynchronously into the supplied liveData through createSimpleCallback, and the same liveData is
 * returned at once.
 */
package com.lornedor.foundation.sme.manageteam.data.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.APIService
import retrofit2.Callback
import retrofit2.Retrofit

internal class DeleteInvitationEndpoint(
    private val customerId: String,
    private val invitationId: String
) : APIService(emptyList()) {

    override fun createLegacyLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>
    ): MutableLiveData<Any?> {
        // The non-null assertion throws if authorizationHeader has not been set before this runs.
        val token = authorizationHeader!!
        val call =
            retrofit.create(ManageTeamApi::class.java).deleteInvitation(
                bearerToken = token,
                customerId = customerId,
                invitationId = invitationId
            )
        // The generic callback is cast to Callback<Unit> to match the Call type of
        // deleteInvitation.
        call.enqueue(createSimpleCallback(liveData) as Callback<Unit>)

        return liveData
    }
}
