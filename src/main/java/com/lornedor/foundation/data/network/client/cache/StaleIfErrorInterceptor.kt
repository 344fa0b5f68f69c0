package com.lornedor.foundation.data.network.client.cache

import java.io.IOException
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

// Falls back to the cached response when the network call fails or is unsuccessful.
class StaleIfErrorInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {

        val request: Request =
            chain.request()
        return try {
            val originalResponse: Response = chain.proceed(request)
            // An unsuccessful reply is closed before throwing so its body is released, then
            // handled like a network failure.
            if (!originalResponse.isSuccessful) {
                originalResponse.close()
                throw IOException()
            }

            originalResponse
        } catch (e: Exception) {
            // One retry with the FORCE_CACHE cache control. If that reply is unsuccessful, the first
            // exception is rethrown.
            val staleRequest: Request =
                request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
            val response: Response = chain.proceed(staleRequest)
            if (!response.isSuccessful) {
                response.close()
                throw e
            }

            response
        }
    }
}
