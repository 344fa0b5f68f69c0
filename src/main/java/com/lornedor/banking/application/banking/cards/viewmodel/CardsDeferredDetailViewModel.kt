/*
 * Loads the deferred-transactions screen definition from a bundled raw resource on a coroutine and
 * hands it to the screen as a one-shot event.
 */
package com.lornedor.banking.application.banking.cards.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import kotlinx.coroutines.launch

class CardsDeferredDetailViewModel : ViewModel() {

    val detailEvent = SingleLiveEvent<SBSScreenViewDTO>()

    companion object {
        private const val SCREEN_ID = "cards_deferred_transactions"
    }

    fun start(context: Context) {
        viewModelScope.launch {
            val screenJson = BankingLowcodeHelper.loadScreen(R.raw.banking_cards_deferred_transactions, SCREEN_ID, context)
            // Sets value directly rather than posting, which works because viewModelScope runs on
            // the main dispatcher. A null screen emits nothing.
            screenJson?.let { detailEvent.value = it }
        }
    }
}
