package com.lornedor.foundation.lowcode.view.uploadfile.ui.preview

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
 * Loads the low-code screen of the document preview (header and bottom buttons around the
 * previewed file).
 */
class SBSDocumentPreviewViewModel : ViewModel() {

    private val loading = MutableLiveData<Boolean>()
    private val content = MutableLiveData<SBSScreenViewDTO>()

    /** True while the screen is being loaded. */
    val loadingLiveData: LiveData<Boolean> get() = loading

    /** The loaded screen; a screen that cannot be loaded emits nothing. */
    val contentLiveData: LiveData<SBSScreenViewDTO> get() = content

    fun loadData() {
        loading.value = true
        viewModelScope.launch {
            FoundationLowCodeHelper.loadLowCodeScreen(
                R.raw.flowcode_document_preview,
                "document_preview",
                ApplicationConfiguration.getInstance().context
            )?.let { content.value = it }
            loading.value = false
        }
    }
}
