/*
 * Adapts the delete call to ConfirmableService, feeding the Retrofit result into the LiveData that
 * the service supplies.
 */
package com.lornedor.foundation.sme.managerole.data.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableService
import retrofit2.Retrofit
import retrofit2.create

class DeleteRoleEndPoint(
    private val customerId: String,
    private val userId: String,
    confirmableActionManager: ConfirmableActionManager
) : ConfirmableService(null, confirmableActionManager) {

    override fun createLegacyLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>
    ): MutableLiveData<Any?> {

        // The call is enqueued asynchronously, so the method returns the same liveData at once and
        // createCallback posts the result later. authorizationHeader must be set by then, or the
        // !! throws.
        retrofit.create<DeleteRoleApi>()
            .deleteRole(authorizationHeader!!, customerId = customerId, userId = userId)
            .enqueue(createCallback(liveData))

        return liveData
    }

}
