/*
 * Loads the low-code screen named multiple_errors in a coroutine and publishes it through a
 * LiveData that the UI observes after calling loadScreenContentViewData.
 */
package com.lornedor.foundation.common.error.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.R
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import kotlinx.coroutines.launch

class MultipleErrorsViewModel : ViewModel() {
    private val screenContent = MutableLiveData<SBSScreenViewDTO>()

    fun getScreenContent(): MutableLiveData<SBSScreenViewDTO> {
        return screenContent
    }

    fun loadScreenContentViewData() {
        viewModelScope.launch {
            // A null result posts nothing, so a failed load leaves any earlier content in place.
            FoundationLowCodeHelper.loadLowCodeScreen(R.raw.H, "multiple_errors", ApplicationConfiguration.getInstance().getContext())?.let {
                screenContent.postValue(it)
            }
        }
    }

}
