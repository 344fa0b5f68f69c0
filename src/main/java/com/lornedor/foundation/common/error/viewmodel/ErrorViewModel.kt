/*
 * Holds one error and picks the error screen fragment for it, and separately loads low-code screen
 * content into LiveData for the UI. setErrorModel must come first: without it createErrorFragment
 * returns null and getErrorModel throws, since the field is lateinit.
 */
package com.lornedor.foundation.common.error.viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.error.ui.BusinessErrorFragment
import com.lornedor.foundation.common.error.ui.SecurityGenericFragment
import com.lornedor.foundation.common.error.ui.TechnicalGenericFragment
import com.lornedor.foundation.common.error.ui.TechnicalUnavailableFragment
import com.lornedor.foundation.data.network.entity.error.ErrorModel
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import kotlinx.coroutines.launch

class ErrorViewModel : ViewModel() {
    private lateinit var errorModel: ErrorModel
    private val screenContent = MutableLiveData<SBSScreenViewDTO>()

    fun setErrorModel(errorModel: ErrorModel){
        this.errorModel = errorModel
    }

    fun fetchScreenContent(defaultId: Int, screenIdentifier: String){
        // Scoped to the ViewModel, so the load is cancelled when it is cleared; a null result
        // posts nothing, leaving the last content in place.
        viewModelScope.launch {
            FoundationLowCodeHelper.loadLowCodeScreen(defaultId, screenIdentifier, ApplicationConfiguration.getInstance().getContext() )?.let {
                screenContent.postValue(it)
            }
        }
    }

    fun createErrorFragment(): Fragment? {
        if (!::errorModel.isInitialized) {
            return null
        }
        errorModel.exception.run {
            // Without an error response, only status 503 gets the unavailable screen; a 500, say,
            // falls through to the generic technical screen.
            if (errorResponse == null && statusCode == 503) {
                return TechnicalUnavailableFragment()
            } else {
                errorResponse?.run {
                    // Checks run in order, so a single business feedback wins over the others; a
                    // technical feedback without 503, or no match at all, ends at the generic
                    // technical fragment.
                    if (hasSingleBusinessFeedback()) {
                        return BusinessErrorFragment()
                    } else if (isFirstFeedbackSecurity()) {
                        return SecurityGenericFragment()
                    } else if (isFirstFeedbackTechnical() && statusCode == 503) {
                        return TechnicalUnavailableFragment()
                    }
                }
                return TechnicalGenericFragment()
            }
        }
    }

    fun getErrorModel(): ErrorModel = errorModel
    fun getScreenContentLiveData(): LiveData<SBSScreenViewDTO> = screenContent
}
