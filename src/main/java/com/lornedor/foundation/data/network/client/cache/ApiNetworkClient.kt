/*
 * Builds a Retrofit instance with Gson conversion over a default OkHttp client, and keeps the
 * first one built so later calls reuse it.
 */
package com.lornedor.foundation.data.network.client.cache

import android.content.Context
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiNetworkClient (private val context: Context)  {
    private var retrofit: Retrofit? = null

    private fun createRetrofit(baseUrl: String): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(OkHttpClient.Builder().build())
            .build()
    }

    /**
     * The url is read only on the first call; later calls return the stored instance whatever url
     * they pass.
     */
    fun getRetrofit(url:String): Retrofit? {
        return retrofit ?: run {
            val newRetrofit = createRetrofit(url)
            retrofit = newRetrofit
            newRetrofit
        }
    }
}
