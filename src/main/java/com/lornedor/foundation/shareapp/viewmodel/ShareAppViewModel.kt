/*
 * Loads a low-code screen description from a raw resource in a coroutine and exposes it through
 * read-only LiveData. The screen calls loadScreenContent and observes screenData to render the
 * result.
 */
package com.lornedor.foundation.shareapp.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.R
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import kotlinx.coroutines.launch

class ShareAppViewModel : ViewModel() {

    // Private backing field - only ViewModel can modify
    private val mutableScreenData = MutableLiveData<SBSScreenViewDTO>()

    // Public LiveData - observers can only read
    val screenData: LiveData<SBSScreenViewDTO> = mutableScreenData

    fun loadScreenContent() {
        // Runs in viewModelScope, so the load is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            val screenDTO =
                FoundationLowCodeHelper.loadLowCodeScreen(
                    R.raw.X,
                    "share_app",
                    ApplicationConfiguration.getInstance().context
                )
            // A null result posts nothing, so screenData keeps its previous value.
            screenDTO?.let {
                mutableScreenData.postValue(it)
            }
        }
    }
}
