/*
 * Country dropdown form field that uses the shared dropdown base with the COUNTRY element type,
 * starts from the attribute's default value and builds its option JSON from the form model props.
 */
package com.lornedor.banking.application.banking.designElements.form

import android.annotation.SuppressLint
import android.content.Context
import com.google.gson.JsonElement
import com.lornedor.banking.core.banking.designelements.entities.lowcode.FormModelProps
import com.lornedor.banking.core.banking.payment.api.networkentities.Attributes
import com.lornedor.foundation.lowcode.view.DesignElementType
import com.lornedor.foundation.lowcode.view.ViewModelFactory

@SuppressLint("ViewConstructor")
class SBSBankingFormCountryPicker(
    formModelProps: FormModelProps?,
    context: Context,
    data: ViewModelFactory.ScreenDataProvider,
    attributes: Attributes
) : SBSBankingFormDropdownBase(formModelProps, context, data, attributes, DesignElementType.COUNTRY, null) {
    /**
     * A missing default becomes an empty string, so the dropdown model is never given null.
     */
    override fun applyInitialValue() {
        dropdownModel.setValue(attributes.defaultValue ?: "")
    }

    /**
     * Rebuilt on each read, and null when no form model props were supplied.
     */
    override val dropdownProps: JsonElement?
        get() = formModelProps?.toCountryJson(attributes)
}
