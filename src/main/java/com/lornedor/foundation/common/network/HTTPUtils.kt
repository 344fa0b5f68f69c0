/*
 * Adds an OkHttp interceptor that logs full request and response bodies, but only when SBSLogger
 * reports debug enabled; otherwise the builder is untouched. The same builder is returned either
 * way, so calls can chain.
 */
package com.lornedor.foundation.common.network

import com.lornedor.foundation.common.utils.SBSLogger
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object HTTPUtils {

    fun addLoggingInterceptor(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        if (!SBSLogger.isDebugEnabled()) return builder

        try {
            val loggingInterceptor = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
            }
            builder.addInterceptor(loggingInterceptor)
        } catch (e: ClassNotFoundException) {
            SBSLogger.logException("HTTPUtils", throwable = e)
        }

        return builder
    }
}
