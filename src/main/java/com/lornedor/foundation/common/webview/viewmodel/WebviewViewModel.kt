/*
 * Loads the full-screen webview's low-code screen description from a raw resource and publishes it
 * to observers as LiveData.
 */
package com.lornedor.foundation.common.webview.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lornedor.foundation.R
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper

import kotlinx.coroutines.launch

class WebviewViewModel: ViewModel() {

    private val mutableScreen = MutableLiveData<SBSScreenViewDTO>()
    val screen: LiveData<SBSScreenViewDTO> get() = mutableScreen

    fun fetchScreen() {
        // viewModelScope runs on the main dispatcher, so the value can be assigned directly below,
        // and the load is cancelled when the view model is cleared.
        viewModelScope.launch {
            val sbsScreenViewDTO = FoundationLowCodeHelper.loadLowCodeScreen(R.raw.v, "full_screen_webview", ApplicationConfiguration.getInstance().context)
            // A null result keeps the previous screen and notifies no observer.
            sbsScreenViewDTO?.let {
                mutableScreen.value = it
            }
        }
    }
}
