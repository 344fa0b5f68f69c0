/*
 * Sends an account rename as an APIService request. createLegacyLiveData reads the account ID and
 * the new name from the positional endpoints list and nests the name four levels deep into the
 * request body. It then enqueues the PUT with the callback from createSimpleCallback and returns
 * the same LiveData it was given.
 */
package com.lornedor.banking.core.banking.accounts.api

import androidx.lifecycle.MutableLiveData
import com.github.jasminb.jsonapi.JSONAPIDocument
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.api.networkentities.ChangeAccountNameRequest
import com.lornedor.foundation.data.network.APIService
import retrofit2.Callback
import retrofit2.Retrofit

class ChangeAccountNameEndpoint(
    params: MutableList<Any?>
) : APIService(params) {

    /**
     * Ordinals give positions in the params list, so the caller must put the ID at index 0 and the
     * new name at index 1.
     */
    enum class Param {
        ID,
        NEWNAME
    }

    override fun createLegacyLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>
    ): MutableLiveData<Any?> {
        val token = retrieveAndBuildTokenHeader()
        // If endpoints is null, casting null to String throws here.
        val accountID = endpoints?.get(Param.ID.ordinal) as String
        val newName = endpoints?.get(Param.NEWNAME.ordinal) as String
        val requestBody = ChangeAccountNameRequest(
            data = ChangeAccountNameRequest.RequestAccount(
                data = ChangeAccountNameRequest.RequestAccount.Data(
                    attributes = ChangeAccountNameRequest.RequestAccount.Data.Attributes(
                        name = newName
                    )
                )
            )
        )
        val apiService = retrofit.create(ChangeAccountNameAPI::class.java)
        val call = apiService.changeAccountName(
            bearerToken = token!!,
            id = accountID,
            changeAccountNameRequest = requestBody
        )
        @Suppress("UNCHECKED_CAST")
        call.enqueue(createSimpleCallback(liveData) as Callback<JSONAPIDocument<Account>>)
        return liveData
    }

}
