/*
 * Adapts a list of accounts into rows for an option-list screen that also carries an action. Each
 * Account is wrapped in an AccountSelectionDetails row, and the row's tag is that Account.
 * Selection, title and action behaviour come straight from constructor arguments; nothing is
 * cached between calls.
 */
package com.lornedor.banking.core.banking.transfer.controller

import androidx.lifecycle.LiveData
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.OptionListDataProvider
import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel

class AccountSelectionDataProvider(private val data: List<Account>,
                                   private val onOptionSelected: (Any) -> Unit,
                                   private val errorObserver: LiveData<String>,
                                   override val action: (String) -> Unit) : OptionListDataProvider, ActionScreenDataProvider
{
    override fun getSelectionAction(): (Any) -> Unit = onOptionSelected
    // The title stream is the error observer, so any text it emits is what the screen gets as its
    // title.
    override fun getTitleLiveData(): LiveData<String>? = errorObserver
    // No state stream is offered.
    override fun getStateLiveData(): LiveData<Any>? = null

    // Builds a new list on every call, one row per account in input order; an empty account list
    // gives an empty option list.
    override fun getOptions(): List<OptionListModel.OptionListData>
    {
        val options = ArrayList<OptionListModel.OptionListData>()
        data.forEach {
            options.add(
                AccountSelectionDetails(
                    it
                )
            )
        }
        return options
    }

    // Read-only view of one Account as an option row.
    class AccountSelectionDetails(val account: Account) : OptionListModel.OptionListData
    {
        // The row's tag is the whole Account object.
        override fun getTag() = account
        // No row starts checked.
        override fun isChecked() = false
        // productName is an extension from AccountExtensions, brought into scope by with(); a null
        // name becomes an empty string.
        override fun getTitle() = with(AccountExtensions) { account.productName } ?: ""
        override fun getDetail() = account.accountNo
        override fun getFooter() = account.balanceAvailable.formatAmount(true)
    }
}
