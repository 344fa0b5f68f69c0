/*
 * Loads the empty-screen layout from the bundled raw resource for the given reference and
 * publishes the result to the fragment through screenLiveData.
 */
package com.lornedor.banking.application.banking.emptyscreen

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import kotlinx.coroutines.launch

class EmptyScreenViewModel : ViewModel() {

    val screenLiveData: MutableLiveData<SBSScreenViewDTO> = MutableLiveData<SBSScreenViewDTO>()
    private var screenEvent: SingleLiveEvent<SBSScreenViewDTO> = SingleLiveEvent()

    fun loadScreenContent(reference: String) {
        // viewModelScope cancels the load if the view model is cleared.
        viewModelScope.launch {

            val context = ApplicationConfiguration.getInstance().context
            val dto = BankingLowcodeHelper.loadScreen(R.raw.banking_empty_screen, reference, context)
            // A null result sets nothing, so observers get no update and the fragment keeps its
            // blur on.
            dto?.let {
                screenLiveData.value = it
            }
        }
    }
}
