/*
 * Builds a caching OkHttp client and a Retrofit instance on top of it. The client stores responses
 * in the app cache directory up to cacheSize and wraps calls in StaleIfErrorInterceptor. It is
 * built lazily once through httpClient and shared by createRetrofit. getRetrofit keeps the first
 * Retrofit it builds.
 */
package com.lornedor.foundation.data.network.client.cache

import android.content.Context
import com.lornedor.foundation.common.utils.SBSLogger
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CacheClient(
    private val context: Context,
    private val cacheSize: Long,
    private val cacheStaleDays: Int = 365
) {
    enum class APITYPE { LOW_CODE}
    private var retrofit: Retrofit? = null

    /** The caching OkHttp client (built on first use), e.g. for Glide's network loads. */
    val httpClient: OkHttpClient by lazy { createOkHttpClient() }

    private fun createRetrofit(baseUrl: String): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient)
            .build()
    }


    /**
     * Each call makes a new client with its own Cache, and httpClient keeps only the first. Body
     * logging is a network interceptor, so it sees only real network traffic, and it is added only
     * when debug logging is on.
     */
    fun createOkHttpClient(): OkHttpClient {
        val clientBuilder = OkHttpClient.Builder()
            .addInterceptor(StaleIfErrorInterceptor()).cache(Cache(context.cacheDir, cacheSize))

        if (SBSLogger.instance.isDebugEnabled) {
            val loggingInterceptor = HttpLoggingInterceptor().apply { this.level = HttpLoggingInterceptor.Level.BODY }
            clientBuilder.addNetworkInterceptor(loggingInterceptor)
        }
        return clientBuilder.build()
    }


    /**
     * Only LOW_CODE gives an instance, and the url from the first call is the one kept.
     */
    fun getRetrofit(url: String, client: APITYPE): Retrofit? {
        return when (client.name) {
            "LOW_CODE" -> retrofit ?: run {
                val newRetrofit = createRetrofit(url)
                retrofit = newRetrofit
                newRetrofit
            }
            else -> null
        }

    }

}
