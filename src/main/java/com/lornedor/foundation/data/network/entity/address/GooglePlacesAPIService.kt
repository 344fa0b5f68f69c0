package com.lornedor.foundation.data.network.entity.address

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Google Places web service: address autocompletion and place details. apiKey carries the API
 * key the application configures (ApplicationConfiguration.googleApiKey).
 */
interface GooglePlacesAPIService {

    @GET("maps/api/place/autocomplete/json")
    suspend fun getPredictions(
        @Query("input") address: String,
        @Query("key") apiKey: String,
        @Query("types") types: String = "address",
    ): GooglePredictionResponse

    @GET("maps/api/place/details/json")
    suspend fun getPlaceDetails(
        @Query("place_id") placeId: String,
        @Query("key") apiKey: String,
        @Query("fields") fields: String = "address_component,formatted_address,name,place_id",
    ): GooglePlaceDetailsResponse
}
