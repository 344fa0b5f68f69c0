/*
 * Hosts a low-code dropdown model inside a vertical LinearLayout and gives form code access to its
 * value, its validation and paired-value lookup. Construction builds the model through
 * dropdownView, which reads the subclass's dropdownProps and calls applyInitialValue, and then
 * validates the field when it loses focus. Those overrides run during this constructor, so they
 * may rely only on properties set from the constructor parameters.
 */
package com.lornedor.banking.application.banking.designElements.form

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.google.gson.JsonElement
import com.lornedor.banking.core.banking.designelements.entities.lowcode.FormModelProps
import com.lornedor.banking.core.banking.payment.api.networkentities.Attributes
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.DesignElementType
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.dropdown.SBSDropdownModel

abstract class SBSBankingFormDropdownBase(
    val formModelProps: FormModelProps?,
    context: Context,
    val data: ViewModelFactory.ScreenDataProvider,
    val attributes: Attributes,
    private val elementType: DesignElementType,
    private val identifier: String?
) : LinearLayout(context) {
    /**
     * Assigned inside dropdownView during init, and reading it before then throws.
     */
    lateinit var dropdownModel: SBSDropdownModel

    init {
        addView(dropdownView)
        setupFocusListener()
    }

    private fun setupFocusListener() {
        isFocusable = true
        onFocusChangeListener = OnFocusChangeListener { v: View, hasFocus: Boolean ->
            if (!hasFocus) {
                validate()
            }
        }
    }

    /**
     * Each read builds a fresh model and reassigns dropdownModel, so only init reads it, once.
     */
    private val dropdownView: View
        get() {
            val dropdownDto = SBSDesignElementDTO(
                elementType.typeName,
                identifier,
                attributes.label,
                dropdownProps,
                null
            )
            dropdownModel = SBSDropdownModel(
                LowCodeController.PACKAGE.BANKING,
                dropdownDto,
                context,
                data
            )
            // A null required makes the field optional, and a null editable below disables the
            // view.
            dropdownModel.mandatory = attributes.required ?: false

            val dropdownView = dropdownModel.createView()
            dropdownView.isEnabled = attributes.editable ?: false
            // Called once dropdownModel exists, so overrides can write to it.
            applyInitialValue()
            orientation = VERTICAL
            return dropdownView
        }

    protected abstract fun applyInitialValue()

    val isValid: Boolean
        get() = dropdownModel.isViewValid()

    val isRequired: Boolean
        get() = attributes.isStandardCategory()

    fun validate() {
        // This only ever shows an error, for a mandatory field with a blank value, and never hides
        // one.
        if (dropdownModel.mandatory && value.isBlank()) dropdownModel.showError(
            "payments_details_mandatory_error"
        )
    }

    val apiKey: String
        get() = attributes.apiKey.orEmpty()

    val value: String
        get() = dropdownModel.getValue()

    /**
     * Maps the current value through findPairedValue, giving an empty string when that returns
     * null.
     */
    val selectedValueOrName: String
        get() = attributes.findPairedValue(value).orEmpty()

    protected abstract val dropdownProps: JsonElement?
}
