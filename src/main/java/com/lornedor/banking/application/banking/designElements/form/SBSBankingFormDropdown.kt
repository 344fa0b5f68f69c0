/*
 * Builds a dropdown form field on top of SBSBankingFormDropdownBase, taking its props JSON from
 * formModelProps and its starting value from the attribute default. The base constructor calls
 * both overrides before this class's init block runs, so the alpha set here applies to a model
 * that already exists.
 */
package com.lornedor.banking.application.banking.designElements.form

import android.content.Context
import com.google.gson.JsonElement
import com.lornedor.banking.core.banking.designelements.entities.lowcode.FormModelProps
import com.lornedor.banking.core.banking.payment.api.networkentities.Attributes
import com.lornedor.components.model.AutoCompleteItem
import com.lornedor.foundation.lowcode.view.DesignElementType
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class SBSBankingFormDropdown(
    formModelProps: FormModelProps?,
    context: Context,
    data: ViewModelFactory.ScreenDataProvider,
    attributes: Attributes
) : SBSBankingFormDropdownBase(
    formModelProps,
    context,
    data,
    attributes,
    DesignElementType.DROPDOWN,
    attributes.apiKey
) {

    override fun applyInitialValue() {
        // Maps defaultValue, or an empty string when it is null, through findPairedValue before
        // setting it.
        dropdownModel.setValue(attributes.findPairedValue(attributes.defaultValue.orEmpty()))
    }

    override val dropdownProps: JsonElement?
        get() = formModelProps?.toDropdownJson(attributes)

    init {
        // Only editable == true gives full opacity; false and null both give 0.5.
        val isEditable = attributes.editable
        // Non-editable dropdowns are shown faded
        dropdownModel.setAlpha(if (isEditable == true) 1.0f else 0.5f)
    }

    fun clearSelection() {
        // Resets the selection to an empty AutoCompleteItem and removes any error that is shown.
        dropdownModel.updateSelectedItem(AutoCompleteItem())
        dropdownModel.hideError()
    }
}
