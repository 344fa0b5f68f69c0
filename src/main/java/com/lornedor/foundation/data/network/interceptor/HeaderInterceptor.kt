/*
 * Adds an Accept-Language header to each OkHttp request, using SBSFoundation.instance.tokenSource
 * as the value.
 */
package com.lornedor.foundation.data.network.interceptor

import com.lornedor.foundation.SBSFoundation
import okhttp3.Interceptor
import okhttp3.Response

internal class HeaderInterceptor :
    Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val originalRequest = chain.request()
        val language: String? = SBSFoundation.instance.tokenSource
        // A null, empty or whitespace-only value sends the request unchanged; otherwise header()
        // replaces any existing Accept-Language value.
        val request = if (language != null && language.isNotBlank()) {
            originalRequest.newBuilder()
                .header("Accept-Language", language)
                .build()
        } else {
            originalRequest
        }

        return chain.proceed(request)
    }

}
