/*
 * Validates keys for one id. createLegacyLiveData reads two ordered params: the id, which is
 * formatted into the URL, and a prebuilt ValidateKeysBody, which is sent with a PUT. Authorization
 * and Accept headers are added the same way as in the other endpoints. The LiveData comes back at
 * once and the inherited simple callback fills it later.
 */
package com.lornedor.foundation.confirmableoperations.pushotp.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.confirmableoperations.configuration.endpointHeader
import com.lornedor.foundation.confirmableoperations.configuration.endpointUrl
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.confirmableoperations.Endpoint
import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.ResponsePushOtp
import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.ValidateKeysBody
import retrofit2.Callback
import retrofit2.Retrofit

class ValidateKeysEndpoint(params: List<*>) : APIService(params) {
    /**
     * The list order is fixed by ordinal: element 0 is the id and element 1 is the body.
     */
    enum class PARAMS {
        ID,
        BODY
    }

    override fun createLegacyLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>
    ): MutableLiveData<Any?> {
        val list = this.endpoints
        // If endpoints is null, neither the URL nor the body is built and no request goes out.
        if (list != null) {
            val api = retrofit.create(ValidateKeysAPI::class.java)
            val endpoint = Endpoint.VALIDATE_KEYS
            // endpoint.endpointUrl is used as a format pattern, and the id fills its placeholder.
            val url = String.format(endpoint.endpointUrl, list[PARAMS.ID.ordinal])
            val headers = HashMap<String, String>()
            headers["Authorization"] = this.authorizationHeader
            headers["Accept"] = endpoint.endpointHeader

            // The second element must already be a ValidateKeysBody.
            val uploadBody = list[PARAMS.BODY.ordinal] as ValidateKeysBody
            val call = api.validateKeys(url, headers, uploadBody)
            // enqueue returns immediately, so the result arrives on liveData only after this
            // method has returned.
            call.enqueue(this.createSimpleCallback(liveData) as Callback<ResponsePushOtp>)
        }
        return liveData
    }
}
