package com.lornedor.onboarding.lowcode

import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel
import com.lornedor.onboarding.data.model.AccountProductInstance

internal class AccountProductListData(val account: AccountProductInstance) : OptionListModel.OptionListData {
    /**
     * A getter, so each access builds a new Amount from the account's current balance.
     */
    private val balanceAmount: Amount get() =  Amount.Builder()
        .setAmount(account.attributes.balance.amount)
        .setCurrency(account.attributes.balance.currency)
        .build()

    /**
     * Options are never preselected.
     */
    override val isChecked: Boolean
        get() = false
    /**
     * The tag is the account itself, so a selection handler can recover it.
     */
    override val tag: Any
        get() = account
    override val title: String
        get() = account.attributes.nickname ?: account.attributes.name ?: account.attributes.productName ?: ""
    override val detail: String
        get() = account.attributes.accountNumber
    override val footer: String
        get() = balanceAmount.formatWithSymbol()
}
