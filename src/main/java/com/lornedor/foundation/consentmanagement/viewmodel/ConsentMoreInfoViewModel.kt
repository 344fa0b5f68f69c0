/*
 * Loads the low-code screen description for consent_more_info in the background and exposes it to
 * the view as LiveData; the view calls loadScreenContent and then observes screenContent.
 */
package com.lornedor.foundation.consentmanagement.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.R
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import kotlinx.coroutines.launch

class ConsentMoreInfoViewModel : ViewModel() {

    private val mutableScreenContent = MutableLiveData<SBSScreenViewDTO>()
    val screenContent: LiveData<SBSScreenViewDTO> = mutableScreenContent

    fun loadScreenContent() {
        viewModelScope.launch {
            FoundationLowCodeHelper.loadLowCodeScreen(
                R.raw.f,
                "consent_more_info",
                ApplicationConfiguration.instance.context
            )?.let {
                // postValue works from any thread; when loading returns null nothing is posted, so
                // observers keep the last value or receive none.
                mutableScreenContent.postValue(it)
            }
        }
    }
}
