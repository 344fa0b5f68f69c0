/*
 * Adapts one account product into an option-list row with a title, a detail line, a formatted
 * balance footer and the account itself as the tag.
 */
package com.lornedor.onboarding.lowcode

import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel
import com.lornedor.onboarding.data.model.AccountProductInstance

internal class AccountProductListData(val account: AccountProductInstance) : OptionListModel.OptionListData {
    /**
     * A getter, so a new Amount is built from the available balance value and currency on every
     * read.
     */
    private val balanceAmount: Amount get() =  Amount.Builder()
        .setAmount(account.attributes.availableBalance.value)
        .setCurrency(account.attributes.availableBalance.currency)
        .build()

    /**
     * Rows never start checked.
     */
    override fun isChecked(): Boolean = false
    override fun getTag(): Any = account
    /**
     * Tries the customer name, then the bank name, then the legacy name, and gives an empty string
     * if all are null.
     */
    override fun getTitle(): String = account.attributes.customerProductName ?: account.attributes.bankProductName ?: account.attributes.productNameLegacy ?: ""
    /**
     * Uses the account number, or the IBAN when it is null, and otherwise an empty string.
     */
    override fun getDetail(): String = account.attributes.accountNo ?: account.attributes.iban ?: ""
    override fun getFooter(): String = balanceAmount.formatWithSymbol()
}
