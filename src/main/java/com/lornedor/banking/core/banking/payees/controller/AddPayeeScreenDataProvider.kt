/*
 * Supplies the add-payee form with its attributes and, for P2P payments, links the mobile-number
 * and email fields so that only one of them can be filled at a time. setOptions receives the
 * created text inputs, configures them and keeps them in optionsList. Text watchers then call
 * updateEnabledFields on each edit, which toggles the fields and hands the list back through
 * updateTextInputFields. Dropdown reset requests are forwarded to onDropdownResetClick. setOptions
 * has to run first, because until then updateEnabledFields has no fields to change.
 */
package com.lornedor.banking.core.banking.payees.controller

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.lornedor.banking.application.banking.designElements.form.SBSBankingFormTextInput
import com.lornedor.banking.core.banking.payment.api.networkentities.AttributesData
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.designelements.form.controller.FormDataProvider
import com.lornedor.components.model.AutoCompleteItem
import com.lornedor.foundation.lowcode.controller.DropdownDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory.ScreenDataProvider

class AddPayeeScreenDataProvider(
    private val labelSuffix: String?  = null,
    private val attributesList: List<AttributesData>?,
    private val paymentType: String? = null,
    private val updateTextInputFields: ((ArrayList<SBSBankingFormTextInput>?) -> Unit)? = null,
    private val onDropdownResetClick: ((String?) -> Unit)? = null,
) : ScreenDataProvider, FormDataProvider, DropdownDataProvider {

    companion object {
        private const val MOBILE_PHONE_NUMBER = "mobile_phone_number"
        private const val EMAIL_ADDRESS = "email_address"
    }

    /**
     * Holds only the SBSBankingFormTextInput items from the latest setOptions call; null before
     * that.
     */
    private var optionsList: ArrayList<SBSBankingFormTextInput>? = null

    override fun getOptions(): List<AttributesData>? = attributesList

    /**
     * Sets up mobile and email fields as required for P2P payments,
     * applying validation and dynamic hint text based on the field type.
     */
    override fun setOptions(arrayList: ArrayList<out Any>) {
        // Items of any other type are dropped here and never reach optionsList.
        val fields = arrayList.filterIsInstance<SBSBankingFormTextInput>()
        // The identifier fields become mandatory and watched only when paymentType is exactly
        // "P2P"; every field, matching or not, still gets a localized label.
        fields.forEach { field ->
            if ((field.attributes.apiKey == MOBILE_PHONE_NUMBER
                        || field.attributes.apiKey == EMAIL_ADDRESS)
                && paymentType == "P2P"
            ) {
                field.setRequired(true)
                field.setTextRequiredError(BankingLowcodeHelper.localizeText("payments_details_mandatory_error"))
                // The watcher captures this field, so each identifier field reports its own
                // apiKey.
                attachTextWatcher(field)
                field.attributes.apiKey?.let { type ->
                    field.setTextHint(resolveHintText(type, field))
                }
            }
            field.setTextLabel(BankingLowcodeHelper.localizeText(field.attributes.label.orEmpty()))
        }
        // A new list, so later changes to arrayList do not alter it.
        optionsList = ArrayList(fields)
    }

    /**
     * Watches a text field and updates which identifier fields are enabled
     * depending on whether it is empty or filled.
     */
    fun attachTextWatcher(field: SBSBankingFormTextInput) {
        field.textEditText.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {}
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    // Clearing the text passes an empty key, which re-enables every field; any
                    // other text passes this field's own key.
                    if (p0?.isEmpty() == true) {
                        updateEnabledFields("")
                    } else {
                        updateEnabledFields(field.apiKey)
                    }
                }
            }
        )
    }

    override fun selectOption(identifier: String, option: AutoCompleteItem) {}

    override fun getSelectedValue(): String? = labelSuffix
    /**
     * Returns null when no reset callback was given; otherwise invokes it with the dropdown's
     * identifier.
     */
    override fun clearSearch(identifier: String): Unit? {
       return onDropdownResetClick?.invoke(identifier)
    }


    /**
     * Enables or disables form fields based on the entered email or phone number,
     * allowing only one identifier type to be active at a time for P2P payments.
     */
    fun updateEnabledFields(apiKey: String) {
        // For any other payment type the call changes nothing and no callback fires.
        if (paymentType == "P2P") {
            val isAnyFieldValueFilled: Boolean = apiKey.isNotEmpty()
            optionsList?.forEach { item ->
                item.isEnabled = !isAnyFieldValueFilled || when {
                    apiKey == MOBILE_PHONE_NUMBER && item.apiKey == EMAIL_ADDRESS -> false
                    apiKey == EMAIL_ADDRESS && item.apiKey == MOBILE_PHONE_NUMBER -> false
                    else -> true
                }
                // A disabled field loses any validation error, such as the mandatory error set in
                // setOptions.
                if (!item.isEnabled) item.clearError()
            }
            // Fires after every P2P edit, even when optionsList is still null.
            updateTextInputFields?.invoke(optionsList)
        }
    }

    /**
     * Any key other than the mobile one gets the email hint; setOptions only calls this for the
     * mobile and email keys.
     */
    private fun resolveHintText(
        key: String,
        field: SBSBankingFormTextInput): String {
        return if (key == MOBILE_PHONE_NUMBER) {
            BankingLowcodeHelper.localizeText("payments_p2p_mobile_number_hint_label")
        }
        else {
            // Resolving the email hint also forces the field's hint text left-to-right.
            field.setHintTextDirection(View.TEXT_DIRECTION_LTR)
            BankingLowcodeHelper.localizeText("payments_p2p_email_hint_label")
        }
    }

}
