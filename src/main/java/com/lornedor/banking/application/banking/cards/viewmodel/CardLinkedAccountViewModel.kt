/*
 * Holds the state for a card's linked-account screen: it loads the screen's layout definition from
 * a bundled raw resource and fetches account details through the account controller. Each result
 * is exposed as observable data that the screen reacts to.
 */
package com.lornedor.banking.application.banking.cards.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.controller.AccountController
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import kotlinx.coroutines.launch

class CardLinkedAccountViewModel(private val accountController: AccountController) : ViewModel() {
    val screenEvent = SingleLiveEvent<SBSScreenViewDTO>()
    val accountLiveData = MutableLiveData<Resource<Any>>()

    /**
     * Emits only when the helper returns a non-null screen. A null result leaves screenEvent
     * untouched, so observers receive nothing.
     */
    fun fetchScreenJson(context: Context) {
        viewModelScope.launch {
            val screenJson = BankingLowcodeHelper.loadScreen(R.raw.banking_cards_linked_account, SCREEN_ID, context)
            screenJson?.let { screenEvent.postValue(it) }
        }
    }

    fun getAccountDetails(accountId: String, lifecycleOwner: LifecycleOwner) {
        // Posts a default Resource before the controller runs, so observers get a new value for
        // each request.
        accountLiveData.postValue(Resource())
        viewModelScope.launch {
            accountController.fetchAccountDetails(accountId, accountLiveData, lifecycleOwner)
        }
    }

    companion object {
        private const val SCREEN_ID = "cards_linked_account"
    }
}
