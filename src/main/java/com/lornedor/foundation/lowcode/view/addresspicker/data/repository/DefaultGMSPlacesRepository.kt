/*
 * Fetches Google Places address predictions and place details for a typed input. Each call runs
 * the inherited initService, then hands the request to safeApiCall with Dispatchers.IO, so callers
 * receive a Result that may hold null data. baseUrl overrides the parent's value and is worked out
 * once, when the repository is constructed, from the environment stored in encrypted preferences.
 */
package com.lornedor.foundation.lowcode.view.addresspicker.data.repository

import android.content.Context
import com.google.gson.Gson
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.configuration.changeenvironment.EnvironmentList
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.network.safeApiCall
import com.lornedor.foundation.data.dao.sharedpreferences.EncryptSharedPreferences
import com.lornedor.foundation.data.network.client.cache.GMSClientRepository
import com.lornedor.foundation.data.network.entity.address.GooglePlaceDetailsResponse
import com.lornedor.foundation.data.network.entity.address.GooglePredictionResponse
import kotlinx.coroutines.Dispatchers

class DefaultGMSPlacesRepository(context: Context) : GMSClientRepository(context) {

    // The current environment's places_base_url when one is stored, else Google's address.
    override val baseUrl = EncryptSharedPreferences.getEncryptedPreferences(context).getString("newEnvironment", null)
        ?.let { Gson().fromJson(it, EnvironmentList.Environment::class.java)?.placesBaseUrl } ?: "https://maps.googleapis.com/"

    /**
     * Returns the Result of a prediction lookup for input; its data type is nullable because the
     * block below can yield null instead of a response.
     */
    suspend fun getAllPlacePrediction(input: String): Result<GooglePredictionResponse?> {
        // Runs again on every call, before googlePlacesAPIService is used inside the block.
        initService()
        return safeApiCall(Dispatchers.IO) {
            // With no Google API key configured, the block yields null and no request is sent.
            val googleApiKey = ApplicationConfiguration.getInstance().googleApiKey ?: return@safeApiCall null
            googlePlacesAPIService.getPredictions(
                address = input,
                apiKey = googleApiKey
            )
        }
    }

    /**
     * Looks up a single place, passing input as the placeId, with the same API key check and
     * Result wrapping as getAllPlacePrediction.
     */
    suspend fun getPlaceDetails(input: String): Result<GooglePlaceDetailsResponse?> {
        initService()
        return safeApiCall(Dispatchers.IO) {
            val googleApiKey = ApplicationConfiguration.getInstance().googleApiKey ?: return@safeApiCall null
            googlePlacesAPIService.getPlaceDetails(
                placeId = input,
                apiKey = googleApiKey
            )
        }
    }

    companion object
}
