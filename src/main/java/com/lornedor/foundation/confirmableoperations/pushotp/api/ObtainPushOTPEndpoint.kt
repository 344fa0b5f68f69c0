/*
 * Fetches push OTP information for the current authorization, with no parameters.
 * createLegacyLiveData builds ObtainPushOTPAPI and sends the GET with Authorization and Accept
 * headers. It returns the LiveData right away, and the inherited simple callback later fills it.
 */
package com.lornedor.foundation.confirmableoperations.pushotp.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.confirmableoperations.configuration.endpointHeader
import com.lornedor.foundation.confirmableoperations.configuration.endpointUrl
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.confirmableoperations.Endpoint
import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.ResponsePushOtpInfo
import retrofit2.Callback
import retrofit2.Retrofit

/**
 * The constructor is protected and hands null to APIService, so this endpoint has no params list
 * to read.
 */
class ObtainPushOTPEndpoint protected constructor() :
    APIService(null) {
    override fun createLegacyLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>
    ): MutableLiveData<Any?> {
        val api = retrofit.create(ObtainPushOTPAPI::class.java)
        val endpoint = Endpoint.OBTAIN_PUSH_OTP
        // The configured URL is used as is, with nothing formatted into it.
        val url = endpoint.endpointUrl
        val headers = HashMap<String, String>()
        headers["Authorization"] = this.authorizationHeader
        headers["Accept"] = endpoint.endpointHeader
        val call = api.obtainPushOTP(url, headers)
        // The request is asynchronous, so the returned liveData has no result yet.
        call.enqueue(this.createSimpleCallback(liveData) as Callback<ResponsePushOtpInfo>)
        return liveData
    }
}
