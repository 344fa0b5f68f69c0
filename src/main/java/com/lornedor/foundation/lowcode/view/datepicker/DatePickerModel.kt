/*
 * Builds a form date field from a design element. The element's JSON props are parsed into
 * DatePickerProps when the model is constructed, and the model registers itself with the screen's
 * data provider when that provider is an SBSFormScreenDataProvider. createView builds the
 * SBSDatePicker and keeps it. Every other override (show, hide, setValue, getValue, showError,
 * validate) works on that stored picker, so createView must run before any of them. The field's
 * form key is the props attribute.
 */
package com.lornedor.foundation.lowcode.view.datepicker

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.lornedor.components.molecules.SBSDatePicker
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.DatePickerProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.form.SBSFormFieldModel
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider
import java.util.Date

class DatePickerModel(private val packageName: LowCodeController.PACKAGE,
                      private val dto: SBSDesignElementDTO,
                      private val context: Context,
                      data: ViewModelFactory.ScreenDataProvider) : SBSFormFieldModel(dataProvider = data) {

    /**
     * Parsed once at construction from the element's JSON props; every label, limit and flag
     * setting below is read from this object.
     */
    private val props = Gson().fromJson(dto.props, DatePickerProps::class.java)

    init {
        dataProvider.let { data ->
            (data as? SBSFormScreenDataProvider)?.registerModel(this)
        }
    }

    /**
     * Set only in createPicker; reading it before createView has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var datePicker: SBSDatePicker

    override fun getIdentifier(): String {
        return props.attribute
    }

    override fun hide() {
        datePicker.visibility = View.GONE
    }

    /**
     * A null message is ignored; any other value is used as a localization key, not as the text
     * shown.
     */
    override fun showError(value: String?) {
        value?.let {
            datePicker.setError(LocalizationUtils.getLocalizedString(packageName, value))
        }
    }

    override fun setValue(value: String?) {
        datePicker.textEditText?.setText(value)
    }

    override fun show() {
        datePicker.visibility = View.VISIBLE
    }

    override fun validate(): Boolean {
        // Only required fields are checked: an optional field always passes, and a required one
        // passes once its text is non-empty.
        return if (!props.optional && getValue().isEmpty()) {
            datePicker.showRequiredError()
            false
        } else {
            true
        }
    }


    override fun createView(): View {
        return createPicker()
    }

    private fun optionalLabelSuffix(): String {
        return if (props.optional) LocalizationUtils.getLocalizedString(packageName,
            "label_optional") else ""
    }

    private fun createPicker(): View {
        val picker = SBSDatePicker(context, null)
        // The label is the localized label, a space, then the suffix; a required field gets an
        // empty suffix, so its label ends in a space.
        picker.setTextLabel(LocalizationUtils.getLocalizedString(packageName, props.label) + " " +
                optionalLabelSuffix())
        props.placeholder?.let { placeholder ->
            picker.setTextPlaceholder(LocalizationUtils.getLocalizedString(packageName,
                placeholder))
        }
        picker.setAccessibilityIdentifier(dto.identifier)
        picker.setInlineLayout(props.inline)
        picker.setTextRequiredError(LocalizationUtils.getLocalizedString(packageName,
            props.defaultErrorText))
        picker.run {
            val leftImagePath = IconUtils.getIconPath(context, props.leftImage ?: "")
            val rightImagePath = IconUtils.getIconPath(context, props.rightImage ?: "")
            setIcons(leftImagePath, rightImagePath)
        }
        picker.setTextHint(LocalizationUtils.getLocalizedString(packageName, props.hint))
        // With pastDate the latest selectable date is the current time, and with futureDate the
        // earliest is; when both are true, both limits are set to now.
        if (props.pastDate == true) {
            picker.setMaximumDate(Date().time)
        }
        if (props.futureDate == true) {
            picker.setMinimumDate(Date().time)
        }
        picker.setFocusable(props.shouldFocus)
        picker.setRequired(!props.optional)
        picker.setEnabled(!props.disabled)
        datePicker = picker
        return picker
    }

    override fun getValue(): String {
        return datePicker.textEditText?.text.toString()
    }
}
