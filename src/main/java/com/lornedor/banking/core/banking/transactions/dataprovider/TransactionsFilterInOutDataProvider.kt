/*
 * Backs the inflow/outgoing filter option list. It hands the action callback to
 * FlyoutButtonProvider under the banking package and sends selections to onOptionSelected. No
 * options or title are supplied.
 */
package com.lornedor.banking.core.banking.transactions.dataprovider

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.base.FlyoutButtonProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.OptionListDataProvider

internal class TransactionsFilterInOutDataProvider(
    private val selectedOptionValue: String,
    private val onOptionSelected: (Any?) -> Unit,
    action: (Any?) -> Unit
) : FlyoutButtonProvider(LowCodeController.PACKAGE.BANKING, { action(it) }), OptionListDataProvider {

    override fun getOptions(): List<Any>? = null

    override fun getSelectionAction(): (Any?) -> Unit = onOptionSelected

    override fun getTitleLiveData(): LiveData<Any>? = null

    // Each call builds a new LiveData holding selectedOptionValue, so observers of an earlier
    // instance see no later updates.
    override fun getStateLiveData(): LiveData<Any>? = MutableLiveData<Any>().apply {
        value = selectedOptionValue
    }
}
