/*
 * Runs address-prediction lookups for typed search input on the view model's coroutine scope and
 * publishes the results as LiveData. Each getPredictions call launches its own coroutine.
 */
package com.lornedor.foundation.lowcode.view.addresspicker.viewmodel

import com.lornedor.foundation.data.network.entity.address.Prediction
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.lowcode.view.addresspicker.domain.usecase.DefaultAddressPickerUseCase
import kotlinx.coroutines.launch

class SBSAddressPickerLocationSearchViewModel(private val defaultAddressPickerUseCase: DefaultAddressPickerUseCase) : ViewModel() {

    private val mutablePredictions = MutableLiveData<ArrayList<Prediction>>()
    val predictions: LiveData<ArrayList<Prediction>> = mutablePredictions

    private val mutableMessage = MutableLiveData<String>()
    val message: LiveData<String> = mutableMessage

    private val mutableNoResults = MutableLiveData<Boolean>()
    val noResults: LiveData<Boolean> = mutableNoResults

    /**
     * A null result from the use case leaves every LiveData value untouched. Otherwise predictions
     * gets the non-null entries, and noResults is true only when the returned list is empty and
     * the input is not, so an empty query never reports no results.
     */
    fun getPredictions(input: String) {
        viewModelScope.launch {
            defaultAddressPickerUseCase.getAddressPrediction(input)?.let {
                mutablePredictions.value = ArrayList(it.filterNotNull())
                if (it.isEmpty() && input.isNotEmpty()) {
                    mutableNoResults.value = true
                } else {
                    mutableNoResults.value = false
                }
            }
        }
    }
}
