/*
 * Backs the pay bill form screen. It exposes the selected biller as a screen detail and hides the
 * from_account field. For School billers it keeps the phone number apart from the provider id and
 * unique code: when one side gets a non-blank value, it blanks the other side's values through
 * setFormValues and hides their errors. showErrors lets the caller put field-level messages on the
 * form.
 */
package com.lornedor.dbs.app.custom.billpayment.controller

import com.lornedor.dbs.app.custom.billpayment.entities.Biller
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider
import org.json.JSONObject

class PayBillDataProvider(
    private val biller: Biller?,
    override var action: (String) -> Unit
) : SBSFormScreenDataProvider(), ViewModelFactory.ScreenDataProvider,
    ActionScreenDataProvider, ScreenDetailsProvider, com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider {
    /** The screens' sticky buttons call the top-button action (not the screen action): the same handler. */
    override val topButtonAction: com.lornedor.foundation.lowcode.controller.ActionCallback get() = action
    /**
     * Null, so the screen gets no bottom-button handler.
     */
    override val bottomButtonAction: com.lornedor.foundation.lowcode.controller.ActionCallback? = null

    override val details: Map<String, Any>
        get() = listOfNotNull(biller?.let { "biller" to it }).toMap()

    override fun shouldSkipField(key: String): Boolean {
        return key == "from_account"
    }

    /**
     * Puts every entry into one JSONObject so that all the values reach the form in a single
     * setFormValues call.
     */
    private fun putJsonValues(values: HashMap<String, String>) {
        setFormValues(JSONObject().also { jsonObj ->
            for(entry in values)
                jsonObj.put(entry.key, entry.value)
        })
    }

    // For school billers the phone number and the provider id / unique code exclude each other
    override fun setFieldValue(identifier: String, value: Any) {
        (value as? String)?.takeIf { it.isNotBlank() }?.let {
            // For example, typing "0712" into phoneNumber on a School biller blanks providerId and
            // uniqueCode. For any other biller type nothing happens. Blank or non-String values
            // are ignored.
            when {
                identifier == "phoneNumber" && biller?.billerType == "School" -> {
                    putJsonValues(hashMapOf(
                        "providerId" to "",
                        "uniqueCode" to ""
                    ))
                    resetFields(arrayOf("providerId", "uniqueCode"))
                }

                identifier == "providerId" || identifier == "uniqueCode" -> {
                    if (biller?.billerType == "School") {
                        putJsonValues(hashMapOf("phoneNumber" to ""))
                        resetFields(arrayOf("phoneNumber"))
                    }
                }
            }
        }
    }
    /**
     * Only hides the errors of the named fields and leaves their values alone. Fields that have no
     * model are skipped.
     */
    fun resetFields(fields: Array<String>) {
        for (field in fields) {
            getFieldModel(field)?.hideError()
        }
    }

    /**
     * Each key is a field identifier, and each value is the message shown for that field.
     */
    fun showErrors(errors: HashMap<String, String>) {
        for (error in errors) {
            showFieldError(error.key, error.value)
        }
    }
}
