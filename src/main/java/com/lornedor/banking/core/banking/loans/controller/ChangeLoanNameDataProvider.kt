/*
 * Supplies the change-loan-name form with its two sticky-button actions, reports the "loan_name"
 * attribute flag as true while every other attribute falls back to TextFieldDataProvider, and
 * writes text into the form through updateFieldValue.
 */
package com.lornedor.banking.core.banking.loans.controller

import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider
import com.lornedor.foundation.lowcode.view.textfield.TextFieldDataProvider

class ChangeLoanNameDataProvider(override val topButtonAction: (Any?) -> Any?,
                                 override val bottomButtonAction: ((Any?) -> Any?)?) : SBSFormScreenDataProvider(),
    StickyButtonActionDataProvider,
    TextFieldDataProvider
{

    override fun getAttributeFlag(attribute: String): Boolean? {
        if(attribute == "loan_name"){
            return true
        }
        // Any attribute other than "loan_name" gets the TextFieldDataProvider answer, which may be
        // null.
        return super<TextFieldDataProvider>.getAttributeFlag(attribute)
    }

    override fun setFieldValue(identifier: String, value: Any) {

    }

    // Writes into the field model that getFieldModel returns for key; if no model exists for that
    // key, the safe call makes this do nothing.
    fun updateFieldValue(key: String, value: String){
        getFieldModel(key)?.setValue(value)
    }
}
