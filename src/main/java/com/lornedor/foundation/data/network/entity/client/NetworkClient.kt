/*
 * Describes one network client's settings: server, HTTPS and redirect flags, interceptors,
 * timeout, context, a JSON:API converter and a NetworkClientManager.CLIENT id. Every field is
 * mutable, most are nullable, and equality compares all eight.
 */
package com.lornedor.foundation.data.network.entity.client

import android.content.Context
import com.github.jasminb.jsonapi.retrofit.JSONAPIConverterFactory
import com.lornedor.foundation.data.network.client.NetworkClientManager
import okhttp3.Interceptor

data class NetworkClient(
    var server: String?,
    private var forceHttps: Boolean,
    var httpRedirection: Boolean?,
    var interceptorList: List<Interceptor>?,
    var networkTimeoutInSeconds: Int?,
    private var context: Context?,
    var jsonApiConverter: JSONAPIConverterFactory,
    var id: NetworkClientManager.CLIENT?
)
