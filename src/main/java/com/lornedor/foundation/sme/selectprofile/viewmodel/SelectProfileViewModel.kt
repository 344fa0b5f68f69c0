/*
 * Exposes two LiveData streams for the profile screen. loadData reads the screen description from
 * a bundled raw resource in a coroutine and publishes it. requestNewToken hands the token LiveData
 * to the auth object, which fills it with a token and a success flag. Both coroutines run in
 * viewModelScope, so they are cancelled when the view model is cleared.
 */
package com.lornedor.foundation.sme.selectprofile.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.R
import com.lornedor.foundation.auth.SBSFoundationAuth
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.data.network.entity.auth.AccessTokenDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import kotlinx.coroutines.launch

/**
 * Manage the lifecycle of the [SelectProfileActivity]. Provide the following interaction with the views
 *  - fetch the screen configuration
 *  - request a new token for the selected customer
 */
internal class SelectProfileViewModel : ViewModel() {

    /**
     * The mutable backing fields stay private, and observers only see the read-only LiveData.
     */
    private val mutableScreenData = MutableLiveData<SBSScreenViewDTO>()
    val screenData: LiveData<SBSScreenViewDTO> = mutableScreenData

    /**
     * First holds the token, which may be null; second tells whether the request succeeded, and it
     * is the value the activity checks.
     */
    private val mutableTokenData = MutableLiveData<Pair<AccessTokenDTO?, Boolean>>()
    val tokenData: LiveData<Pair<AccessTokenDTO?, Boolean>> = mutableTokenData

    /**
     * Fetch screen configuration from raw file
     */
    fun loadData() {
        viewModelScope.launch {
            val screenDTO: SBSScreenViewDTO? = FoundationLowCodeHelper.loadLowCodeScreen(
                R.raw.select_profile_screen,
                "select_profile",
                ApplicationConfiguration.getInstance().context
            )

            // A null screen is not published, so observers receive nothing and keep whatever they
            // showed before.
            if (screenDTO != null) {
                mutableScreenData.value = screenDTO
            }
        }
    }

    fun requestNewToken(sbsFoundationAuth: SBSFoundationAuth, customerId: String?) {
        viewModelScope.launch {
            // The auth object writes its result into mutableTokenData itself, and customerId is
            // passed on unchanged, even when it is null.
            sbsFoundationAuth.fetchToken(mutableTokenData, customerId)
        }
    }
}
