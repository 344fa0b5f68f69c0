/*
 * OkHttp interceptor that tags every outgoing request with a fresh random UUID in the X-Request-Id
 * header.
 */
package com.lornedor.foundation.data.network.client

import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class RequestInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val connection: Request.Builder = chain.request().newBuilder()

        val requestId: String = UUID.randomUUID().toString()

        // header() replaces any X-Request-Id already on the request instead of adding a second
        // one.
        connection.header("X-Request-Id", requestId)
        return chain.proceed(connection.build())
    }
}
