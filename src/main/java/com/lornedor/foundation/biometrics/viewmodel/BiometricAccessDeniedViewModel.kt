package com.lornedor.foundation.biometrics.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.R
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import kotlinx.coroutines.launch

/**
 * ViewModel for handling access denied scenarios in biometric authentication.
 *
 * This ViewModel is responsible for loading and managing the screen content
 * that is displayed when biometric authentication is denied. It fetches the
 * screen content asynchronously and provides it to the UI through a LiveData stream.
 */

internal class BiometricAccessDeniedViewModel : ViewModel() {

    /**
     * The private mutable holder. Observers only get the read-only view exposed as content.
     */
    private val contentLiveData = MutableLiveData<SBSScreenViewDTO>()
    val content: LiveData<SBSScreenViewDTO> get() = contentLiveData

    /**
     * Fetches the screen content asynchronously using a coroutine.
     *
     * This method loads the display content for the biometric access denied screen
     * from a low-code configuration. If the content is successfully retrieved, it updates
     * the LiveData to notify observers.
     */

    private fun loadScreenContent() {
        // The load runs in viewModelScope, so it is cancelled when the ViewModel is cleared and
        // nothing is posted afterwards. Each call to loadScreen starts a separate load, so two
        // calls can emit twice.
        viewModelScope.launch {
            // Load screen content from the low-code framework
            val screenContentDTO = FoundationLowCodeHelper.loadLowCodeScreen(
                R.raw.biometric_error,
                "biometric_error",
                ApplicationConfiguration.getInstance().getContext()
            )

            // If content is successfully loaded, update LiveData
            screenContentDTO?.let {
                // A null result leaves the LiveData untouched. Observers then keep the previous
                // screen, or receive nothing if none was loaded.
                contentLiveData.postValue(it)
            }
        }
    }

    /**
     * Loads the screen content by initiating the content fetching process.
     */

    fun loadScreen(){
        loadScreenContent()
    }
}
