/*
 * Supplies a form screen for renaming an account. Form field storage comes from the base class,
 * and text field, action and screen details behaviour come from three interfaces. The caller
 * passes the account, which may be null, and the action to run. Values reach field models through
 * setFormFieldValue.
 */
package com.lornedor.banking.core.banking.accounts.controller

import androidx.lifecycle.LiveData
import com.lornedor.banking.application.banking.lowcode.custom.extensibility.EntitiesScreenDetailsProvider
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider
import com.lornedor.foundation.lowcode.view.textfield.TextFieldDataProvider

class UpdateAccountNameDataProvider(
    private val account: Account?,
    override val action: (Any?) -> Unit,
) : SBSFormScreenDataProvider(),
    ViewModelFactory.ScreenDataProvider,
    ActionScreenDataProvider,
    ScreenDetailsProvider,
    TextFieldDataProvider {

    /**
     * Answers with TextFieldDataProvider's implementation rather than another supertype's.
     */
    override fun observeAttribute(attributeName: String): LiveData<*>? {
        return super<TextFieldDataProvider>.observeAttribute(attributeName)
    }

    override val details: Map<String, Any>
        get() = EntitiesScreenDetailsProvider(account).details

    override fun setFieldValue(identifier: String, value: Any) {
        SBSLogger.debug(UpdateAccountNameDataProvider::class.simpleName ?: "", "setFieldValue")
    }

    /**
     * The account_name attribute is flagged true here. Any other attribute gets
     * TextFieldDataProvider's answer, which can be null.
     */
    override fun getAttributeFlag(attribute: String): Boolean? {
        if (attribute == "account_name") {
            return true
        }
        return super<TextFieldDataProvider>.getAttributeFlag(attribute)
    }

    /**
     * An unknown key yields no field model, so the safe call skips the write.
     */
    fun setFormFieldValue(key: String, value: String) {
        getFieldModel(key)?.setValue(value)
    }
}
