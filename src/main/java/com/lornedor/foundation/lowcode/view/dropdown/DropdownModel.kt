/*
 * Deprecated form field that shows a fixed list of options in an SBSDropdown, read from JSON
 * props. When its data provider is a form provider, it registers itself there, so the form can get
 * its value, validate it and show errors. Options are displayed localized, while getValue and
 * setValue work on the raw option strings by position. getDropdownView must be called before hide,
 * show, getValue, setValue, showError or validate, because they all use the dropdown it creates.
 */
package com.lornedor.foundation.lowcode.view.dropdown

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.lornedor.components.molecules.SBSDropdown
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.DropdownProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.form.SBSFormFieldModel
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider

@Deprecated("")
open class DropdownModel(
    private val packageName: LowCodeController.PACKAGE,
    dto: SBSDesignElementDTO,
    private val context: Context,
    data: ViewModelFactory.ScreenDataProvider
) : SBSFormFieldModel(data) {

    private var props: DropdownProps = Gson().fromJson(dto.props, DropdownProps::class.java)
    private lateinit var sbsDropdown: SBSDropdown

    init {
        // If data is SBSFormScreenDataProvider, register this model to it
        (data as? SBSFormScreenDataProvider)?.registerModel(
            this
        )
    }

    override fun getIdentifier(): String {
        return props.attribute
    }

    override fun hide() {
        sbsDropdown.visibility = View.GONE
    }

    override fun show() {
        sbsDropdown.visibility = View.VISIBLE
    }

    /**
     * Creates and initializes the SBSDropdown field, mapping the dropdown props.
     */
    private fun createDropdownView(): View {
        val localizedLabel = LocalizationUtils.getLocalizedString(packageName, props.label)
        // An unchanged label means the lookup did not change the key, so defaultLabel is preferred
        // when present.
        val title = if (localizedLabel == props.label) {
            props.defaultLabel ?: localizedLabel
        } else {
            localizedLabel
        }

        sbsDropdown = SBSDropdown(context, null).apply {
            setTextLabel("$title ${getOptionalSuffix()}")
            props.placeholder?.let { setTextPlaceholder(LocalizationUtils.getLocalizedString(packageName, it)) }
            setDropdownList(ArrayList(props.options
                .map { LocalizationUtils.getLocalizedString(packageName, it) }))
            props.placeholder?.let { setTextPlaceholder(LocalizationUtils.getLocalizedString(packageName, it)) }
            props.defaultErrorText?.let { setTextRequiredError(LocalizationUtils.getLocalizedString(packageName, it)) }
            setAccessibilityIdentifier(props.identifier)
            setEnabled(!props.disabled)
        }

        return sbsDropdown
    }

    /**
     * Returns the localized optional label if the field is optional, else an empty string.
     */
    private fun getOptionalSuffix(): String {
        return if (props.optional) LocalizationUtils.getLocalizedString(
            packageName,
            "label_optional"
        ) else ""
    }

    override fun getValue(): String? {
        val position = sbsDropdown.getSelectedItemPosition()
        // A selected position outside the options list yields null, the same as no selection.
        return if (position != null && position < props.options.size) {
            props.options[position]
        } else null
    }

    override fun setValue(value: String?) {
        value?.let {
            // Matches the raw option string, not the localized one. An unknown value leaves the
            // selection unchanged.
            val index = props.options.indexOf(it)
            if (index > -1) {
                sbsDropdown.setSelectedItemPosition(index)
            }
        }
    }

    override fun showError(value: String?) {
        sbsDropdown.setError(
            LocalizationUtils.getLocalizedString(
                packageName,
                value ?: return
            )
        )
    }

    override fun validate(): Boolean {
        // Only required fields can fail, and only when nothing valid is selected.
        if (!props.optional && getValue() == null) {
            sbsDropdown.showRequiredError()
            return false
        }
        return true
    }

    /**
     * Each call creates a new SBSDropdown and replaces the one later calls act on.
     */
    open fun getDropdownView(): View = createDropdownView()
}
