/*
 * Backs the amount filter form screen. Edits made in the form go out through onValueChanged, keyed
 * by field identifier, and updateFieldValue writes a value back into an existing field model. Both
 * sticky buttons run the callbacks passed in.
 */
package com.lornedor.banking.core.banking.transactions.dataprovider

import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider
import com.lornedor.foundation.lowcode.view.textfield.TextFieldDataProvider

internal class TransactionsFilterAmountDataProvider(
    topButtonAction: (Any?) -> Unit,
    override val bottomButtonAction: ((Any?) -> Unit)?,
    private val onValueChanged: (key: Any?, value: Any?) -> Unit
) : SBSFormScreenDataProvider(),
    ViewModelFactory.ScreenDataProvider,
    TextFieldDataProvider,
    StickyButtonActionDataProvider {

    override val topButtonAction: (Any?) -> Unit = topButtonAction

    override fun setFieldValue(identifier: String, value: Any) {
        onValueChanged(identifier, value)
    }

    fun updateFieldValue(key: String, value: String) {
        // Because of the safe call, this does nothing when no field model exists for key.
        getFieldModel(key)?.setValue(value)
    }
}
