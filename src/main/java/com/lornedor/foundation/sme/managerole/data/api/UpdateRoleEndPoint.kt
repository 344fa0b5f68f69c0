/*
 * Adapts the role update call to ConfirmableService by building the JSON body from roleId and
 * enqueuing it through Retrofit.
 */
package com.lornedor.foundation.sme.managerole.data.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableService
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.create

class UpdateRoleEndPoint(
    private val customerId: String,
    private val roleId: String,
    private val userId: String,
    confirmableActionManager: ConfirmableActionManager
) : ConfirmableService(null, confirmableActionManager) {

    override fun createLegacyLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>
    ): MutableLiveData<Any?> {

        // The constructor takes customerId, roleId, userId, but the API expects customerId,
        // userId, body. For roleId "r1" the body is {"roles":[{"id":"r1"}]}, sent as
        // application/json. authorizationHeader must be non-null here.
        retrofit.create<ManageRoleApi>()
            .updateRole(
                authorizationHeader!!, customerId, userId,
                JSONObject().put("roles", JSONArray().put(JSONObject().put("id", roleId))).toString()
                    .toRequestBody("application/json".toMediaTypeOrNull())
            )
            .enqueue(createCallback(liveData))

        return liveData
    }

}
