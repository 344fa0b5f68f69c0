package com.lornedor.foundation.biometrics.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.R
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.controller.AppSessionController
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import com.lornedor.foundation.user.biometrics.BiometricController
import kotlinx.coroutines.launch

/**
 * ViewModel for managing the biometric enablement process.
 *
 * This ViewModel is responsible for:
 * - Interacting with biometric authentication services.
 * - Managing UI-related data such as screen content.
 * - Providing access to user authentication states.
 * - Handling session management for app authentication.
 */

class BiometricEnableViewModel(
    private val biometricController: BiometricController,
    private val appSessionController: AppSessionController,
) : ViewModel() {

    /** LiveData holding the UI screen content for biometric enablement. */
    private val screenLiveData = MutableLiveData<SBSScreenViewDTO>()
    /**
     * This exposes the same MutableLiveData instance, so code outside the ViewModel can also set
     * values on it.
     */
    val screen: MutableLiveData<SBSScreenViewDTO> = screenLiveData

    /**
     * Fetches the screen content asynchronously using a coroutine.
     *
     * This method loads the display content for the biometric enablement screen
     * from a low-code configuration. If the content is successfully retrieved, it updates
     * the LiveData to notify observers.
     */

    private fun loadScreenContent() {
        // The load runs in viewModelScope and is cancelled when the ViewModel is cleared. Each
        // loadScreen call starts a new load that may emit again.
        viewModelScope.launch {
            // Load screen content from the low-code framework
            val screenContentDTO = FoundationLowCodeHelper.loadLowCodeScreen(
                R.raw.enable_biometric,
                "enable_biometric",
                ApplicationConfiguration.getInstance().getContext()
            )

            // If content is successfully loaded, update LiveData
            screenContentDTO?.let {
                // A null result is dropped, so observers never receive null from this load.
                screenLiveData.postValue(it)
            }
        }
    }

    /**
     * Loads the screen content by initiating the content fetching process.
     */

    fun loadScreen(){
        loadScreenContent()
    }

    /**
     * Ends the current app session.
     */

    fun endAppSession() {
        appSessionController.setPaused(false)
    }

    /**
     * Retrieves the status of the biometric authenticator.
     *
     * @return The authenticator status code.
     */

    fun getBiometricStatus(): Int{
        return biometricController.getAuthenticatorStatus()
    }

    /**
     * Enables biometric authentication by setting the biometric prompt flag.
     */

    fun enableBiometric() {
        // Only the prompted flag is written here.
        biometricController.setBiometricPrompted(true)
    }

    fun disableBiometric() {
        biometricController.setBiometricEnabled(true)
    }
}
