/*
 * Backs the date filter option list. Selections go straight to onOptionSelected. No options or
 * title are supplied here, so only the selected-state LiveData carries data. setDefaultOption and
 * getStateLiveData share one LiveData.
 */
package com.lornedor.banking.core.banking.transactions.dataprovider

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.lowcode.controller.OptionListDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider

internal class TransactionsFilterDateDataProvider(
    topButtonAction: (Any?) -> Unit,
    override val bottomButtonAction: ((Any?) -> Unit)?,
    private val selectedOptionValue: String,
    private val onOptionSelected: (Any?) -> Unit
) : OptionListDataProvider, StickyButtonActionDataProvider {

    override val topButtonAction: (Any?) -> Unit = topButtonAction

    override fun getOptions(): List<Any>? = null

    override fun getSelectionAction(): (Any?) -> Unit = onOptionSelected

    override fun getTitleLiveData(): LiveData<Any>? = null

    private val optionLiveData = MutableLiveData<Any>()

    fun setDefaultOption(defaultOption: String) {
        optionLiveData.value = defaultOption
    }

    /**
     * Every call overwrites the shared LiveData with selectedOptionValue, so a value set through
     * setDefaultOption lasts only until the next call here.
     */
    override fun getStateLiveData(): LiveData<Any>? = optionLiveData.apply {
        value = selectedOptionValue
    }
}
