/*
 * Unwraps the repository's Result values into plain data for callers. A success yields the nested
 * predictions list or place, while any other Result, or a success whose data is null, yields null.
 * It implements both use-case interfaces, which declare no members.
 */
package com.lornedor.foundation.lowcode.view.addresspicker.domain.usecase

import android.content.Context
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.data.network.entity.address.GooglePlace
import com.lornedor.foundation.data.network.entity.address.Prediction
import com.lornedor.foundation.lowcode.view.addresspicker.data.repository.DefaultGMSPlacesRepository

class DefaultAddressPickerUseCase(
    private val context: Context,
    private var repository: DefaultGMSPlacesRepository
) : GetAddressPredictionUseCase, GetPlaceDetailsUseCase {

    /**
     * A null return covers a failed call, an absent API key and a response without predictions
     * alike.
     */
    suspend fun getAddressPrediction(input: String): List<Prediction?>? {
        return when (val response = repository.getAllPlacePrediction(input)) {
            is Result.Success -> response.data?.predictions
            else -> null
        }
    }

    suspend fun getGooglePlaceDetails(placeId: String): GooglePlace? {
        return when (val response = repository.getPlaceDetails(placeId)) {
            is Result.Success -> response.data?.place
            else -> null
        }
    }

}
