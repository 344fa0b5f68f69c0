/*
 * Builds, on first access to the object, a Retrofit instance that reaches the foundation server
 * with Gson decoding over an OkHttp client with request logging.
 */
package com.lornedor.onboarding.data.api

import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.network.HTTPUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object OnboardingServiceBuilder {
    private val okHttpClient =
        HTTPUtils.addLoggingInterceptor(OkHttpClient.Builder()).build()
    /**
     * The base URL is read once at initialisation, so later server changes are not seen.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(SBSFoundation.server.getBaseUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        .build()
}
