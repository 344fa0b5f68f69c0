/*
 * Base class for repositories that expose a GooglePlacesAPIService built on the subclass's
 * baseUrl. A subclass must call initService once baseUrl can be read, because reading
 * googlePlacesAPIService before that throws. Each initService call builds a fresh
 * ApiNetworkClient.
 */
package com.lornedor.foundation.data.network.client.cache

import android.content.Context
import com.lornedor.foundation.data.network.entity.address.GooglePlacesAPIService
import retrofit2.Retrofit

open abstract class GMSClientRepository(private val context:Context ){
    abstract val baseUrl: String
    lateinit var googlePlacesAPIService: GooglePlacesAPIService

    protected  fun initService(){
        val result = ApiNetworkClient(context)
            .getRetrofit(url = baseUrl)
        result?.let {
            googlePlacesAPIService = it.create(GooglePlacesAPIService::class.java)
        }
    }
}
