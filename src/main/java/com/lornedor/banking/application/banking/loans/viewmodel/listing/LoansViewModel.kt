package com.lornedor.banking.application.banking.loans.viewmodel.listing

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import kotlinx.coroutines.launch

class LoansViewModel : ViewModel() {


    /**
     * Upon any low code configuration , [screenEvent] will be Triggered
     */
    var screenEvent: SingleLiveEvent<Any> = SingleLiveEvent()

    /**
     * Represents the LiveData for the loans screen content.
     * This LiveData holds the SBSScreenViewDTO representing the low code page
     * that should be displayed on the loans dashboard.
     */
    val screenContent = MutableLiveData<SBSScreenViewDTO>()

    fun loadScreenContent() {
        viewModelScope.launch {
            val screenContent:SBSScreenViewDTO? = BankingLowcodeHelper.loadScreen(R.raw.all_loans, "all_loans", ApplicationConfiguration.getInstance().context)
            // A null screen leaves screenContent unchanged, so earlier content stays visible.
            screenContent?.let {
              // postValue hands the value to the main thread, whatever thread the helper returned
              // on.
              this@LoansViewModel.screenContent.postValue(it)
            }
        }
    }


}
