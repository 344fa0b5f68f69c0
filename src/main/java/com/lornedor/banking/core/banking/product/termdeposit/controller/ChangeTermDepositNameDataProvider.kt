/*
 * Marks a form screen as the one for renaming a term deposit, and receives the top and bottom
 * sticky-button actions through its constructor. Every lookup except the rename flag is left to
 * the parent providers.
 */
package com.lornedor.banking.core.banking.product.termdeposit.controller

import androidx.lifecycle.LiveData
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider
import com.lornedor.foundation.lowcode.view.textfield.TextFieldDataProvider

class ChangeTermDepositNameDataProvider(
    override val topButtonAction: (Any?) -> Unit,
    override val bottomButtonAction: ((Any?) -> Unit)?,
) : SBSFormScreenDataProvider(), StickyButtonActionDataProvider, TextFieldDataProvider {

    override fun observeAttribute(attribute: String): LiveData<*>? {
        return super.observeAttribute(attribute)
    }

    /**
     * Entered field values are not kept here. The call returns without any effect.
     */
    override fun setFieldValue(identifier: String, value: Any) {}

    override fun getButtonActionData(identifier: String?, attribute: String?): LiveData<*>? {
        return super.getButtonActionData(identifier, attribute)
    }

    /**
     * The rename attribute always reports true. Any other attribute is answered by the parent.
     */
    override fun getAttributeFlag(attribute: String): Boolean? {
        return when (attribute) {
            "change_term_deposit_name" -> true
            else -> super.getAttributeFlag(attribute)
        }
    }

    override fun getButtonActionPair(): Pair<*, *>? {
        return super.getButtonActionPair()
    }
}
