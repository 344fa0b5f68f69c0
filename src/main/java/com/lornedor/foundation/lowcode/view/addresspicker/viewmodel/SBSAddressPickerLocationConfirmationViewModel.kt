/*
 * Turns a selected place id into an address JSON object for the confirmation screen.
 * getPlaceDetails records the default first address line, then in viewModelScope sets loading
 * around the use-case call. When address components come back, they are mapped to fixed keys and
 * posted once as an Event on addressFound. If the lookup yields nothing, loading still turns false
 * and addressFound keeps its previous value.
 */
package com.lornedor.foundation.lowcode.view.addresspicker.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.common.Event
import com.lornedor.foundation.data.network.entity.address.GooglePlaceAddressComponents
import com.lornedor.foundation.lowcode.view.addresspicker.domain.usecase.DefaultAddressPickerUseCase
import kotlinx.coroutines.launch
import org.json.JSONObject

class SBSAddressPickerLocationConfirmationViewModel(private val defaultAddressPickerUseCase: DefaultAddressPickerUseCase) : ViewModel() {

    /**
     * lateinit: formatAddressLine throws if it runs before this is set, so getPlaceDetails assigns
     * it before launching the lookup.
     */
    lateinit var defaultAddLineOne: String
    private val _addressLine = MutableLiveData<String>()
    val addressLine: LiveData<String> = _addressLine

    private val _loading = MutableLiveData<Boolean>()

    /** True while the place details are being looked up. */
    val loading: LiveData<Boolean> = _loading

    private val _addressFound = MutableLiveData<Event<JSONObject>>()
    val addressFound: LiveData<Event<JSONObject>> = _addressFound

    fun getPlaceDetails(placeId: String, defaultAddLineOne: String) {
        this.defaultAddLineOne = defaultAddLineOne
        viewModelScope.launch {
            _loading.value = true
            // Null when the use case returns null or the place carries no address components.
            val addressComponents = defaultAddressPickerUseCase.getGooglePlaceDetails(placeId)?.addressComponents
            _loading.value = false
            addressComponents?.let { _addressFound.value = Event(buildAddressJson(it))}
        }
    }

    /**
     * Both country keys take countryCode; with org.json, a null component removes its key rather
     * than storing null.
     */
    private fun buildAddressJson(addressComponents: GooglePlaceAddressComponents): JSONObject {
        return JSONObject().apply {
            put("address_line_one", formatAddressLine(addressComponents))
            put("address_line_two", addressComponents.locality)
            put("town_name", addressComponents.administrativeAreaLevel3)
            put("country_sub_division", addressComponents.administrativeAreaLevel2)
            put("post_code", addressComponents.postalCode)
            put("country", addressComponents.countryCode)
            put("country_code", addressComponents.countryCode)
        }
    }

    /**
     * Example: premise "Flat 2", subLocality "Old Town" and default line "12 High St" give "Flat
     * 2, Old Town", which lacks the default line, so the result is "12 High St, Flat 2, Old Town".
     */
    private fun formatAddressLine(addressComponents: GooglePlaceAddressComponents): String {
        val premise = addressComponents.premise.orEmpty()
        val subLocality = addressComponents.subLocality.orEmpty()

        var addressLineText: String
        addressLineText = premise.takeIf { it.isNotBlank() } ?: ""

        // The sub-locality follows the premise after a comma, or stands alone when the premise is
        // blank.
        if (subLocality.isNotBlank()) {
            if (addressLineText.isNotBlank()) {
                addressLineText += ", $subLocality"
            } else {
                addressLineText = subLocality
            }
        }

        // Prefix with the default first line unless it is already part of the text
        return if (addressLineText.contains(defaultAddLineOne)) {
            addressLineText
        } else {
            // With nothing to append, the result is the default line followed by a trailing space.
            val separator = if (addressLineText.isNotEmpty()) "," else ""
            "$defaultAddLineOne$separator $addressLineText"
        }
    }

    companion object
}
