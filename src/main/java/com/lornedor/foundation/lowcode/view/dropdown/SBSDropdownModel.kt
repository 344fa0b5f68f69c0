/*
 * Backs one low-code dropdown form field. The props JSON in the DTO is parsed with Gson, and the
 * model registers itself when the screen data provider is a form provider. createView builds a
 * phone dial-code picker or a plain dropdown container. Every show, hide, error and value call
 * goes through that container, so each does nothing until createView has run. The item the user
 * picks arrives through the container's selection callback, is kept as the field value and is
 * passed on to a DropdownDataProvider when the provider is one.
 */
package com.lornedor.foundation.lowcode.view.dropdown

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.lornedor.components.model.AutoCompleteItem
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.SBSDropdownProps
import com.lornedor.foundation.lowcode.controller.DropdownDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.form.SBSFormFieldModel
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider
import com.lornedor.foundation.lowcode.view.phonenumber.PhonePickerDropdownView

open class SBSDropdownModel(
    private val packageName: LowCodeController.PACKAGE,
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    data: ViewModelFactory.ScreenDataProvider
) : SBSFormFieldModel(data) {

    private var props: SBSDropdownProps
    private var containerView: SBSDropdownBaseContainerView? = null

    private var selectedItem: AutoCompleteItem? = null
    var mandatory: Boolean = false

    /**
     * setValue compares against this case-sensitively, so "null" is ignored but "NULL" would still
     * be preselected.
     */
    private val nullMarker: String = "null"

    init {
        // props must be parsed before registerModel, because registration keys the field by
        // getIdentifier(), which reads props.attribute.
        props = Gson().fromJson(dto.props, SBSDropdownProps::class.java)
        (data as? SBSFormScreenDataProvider)?.registerModel(this)
    }

    override fun getIdentifier(): String {
            return props.attribute
        }

    override fun getValue(): String {
            // The picked item's contentDescription is the submitted value. It is an empty string
            // when nothing is picked or the item has no description.
            return selectedItem?.contentDescription ?: ""
        }

    override fun hide() {
        containerView?.visibility = View.GONE
    }

    override fun hideError() {
        containerView?.setErrorVisible(false)
    }

    override fun showError(value: String?) {
        containerView?.let {
            it.setErrorVisible(true)
            it.setErrorMessage(
                LocalizationUtils.getLocalizedString(
                    packageName,
                    value ?: props.defaultErrorText
                )
            )
        }
    }

    override fun setExcludedOptions(excludeOption: List<*>?) {
        super.setExcludedOptions(excludeOption)
        // Only String entries reach the view. Other element types are dropped by filterIsInstance.
        containerView?.setExcludedOptions(excludeOption?.filterIsInstance<String>())
    }

    override fun setValue(value: String?) {
        // Empty or "null" values leave any current selection untouched rather than clearing it.
        if (!value.isNullOrEmpty() && !value.equals(nullMarker, false)) {
            containerView?.setPreSelectedValue(value)
        }
    }

    override fun show() {
        containerView?.visibility = View.VISIBLE
    }

    override fun validate(): Boolean {
        // A mandatory field passes only when an item with a non-null contentDescription is
        // selected. Otherwise the default error text is shown and false is returned.
        if (!props.optional) {
            selectedItem?.contentDescription?.let {
                containerView?.setErrorVisible(false)
                return true
            } ?: showError(props.defaultErrorText)
            return false
        }
        // Optional fields always pass and clear any visible error.
        containerView?.setErrorVisible(false)
        return true
    }

    override fun createView(): View {
        containerView = if (props.type == "dial_code") {
            PhonePickerDropdownView(context, null, props, packageName, dto, dataProvider)
        } else {
            DropdownContainerView(context, null, props, packageName, dto, dataProvider)
        }
        // Every pick replaces selectedItem, but the data provider is told only about non-null
        // items.
        containerView?.setOptionsSelectionCallback {
            selectedItem = it
            selectedItem?.let { item ->
                (dataProvider as? DropdownDataProvider)?.selectOption(getIdentifier(), item)
            }
        }
        return containerView!!
    }

    fun isViewValid(): Boolean {
        return containerView?.isErrorVisible() ?: false
    }

    fun updateSelectedItem(value: AutoCompleteItem?) {
        containerView?.onItemSelected(value)
    }

    fun setAlpha(alpha: Float) {
        containerView?.setContainerAlpha(alpha)
    }
}
