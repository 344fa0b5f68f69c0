/*
 * Loads the amount filter screen definition from a bundled raw JSON resource and exposes it
 * through the read-only screen LiveData. fetchScreen does the loading in viewModelScope. The
 * result is posted only when loadScreen returns a screen, so observers receive nothing when
 * loading fails.
 */
package com.lornedor.banking.application.banking.transaction.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import kotlinx.coroutines.launch

class TransactionAmountViewModel : ViewModel() {

    private val mutableScreen = MutableLiveData<SBSScreenViewDTO>()
    val screen: LiveData<SBSScreenViewDTO> = mutableScreen

    fun fetchScreen () {
        viewModelScope.launch {
            // The screen is loaded from a bundled raw JSON resource
            val jsonRawData = R.raw.banking_transaction_filter_amount

            // The amount filter action name is passed to loadScreen together with the resource id.
            val routerAction = RoutingActionIntent.ACTION.TRANSACTION_AMOUNT_FILTER.actionName
            val context = ApplicationConfiguration.instance.context
            val localJsonScreen =
                BankingLowcodeHelper.loadScreen(jsonRawData, routerAction, context)
            localJsonScreen?.let {
                mutableScreen.postValue(it)
            }
        }
    }
}
