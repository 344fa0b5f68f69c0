/*
 * Backs one address field in a low-code form. Its props are parsed from the element's JSON, and
 * the model registers with the data provider when that provider is a form provider. createView
 * builds the picker and keeps it as the configurer, and every later read or display change goes
 * through it.
 */
package com.lornedor.foundation.lowcode.view.addresspicker

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.AddressViewProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.addresspicker.viewmodel.AddressPickerView
import com.lornedor.foundation.lowcode.view.form.SBSFormFieldModel
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider

class AddressViewModel(
    private val packageName: LowCodeController.PACKAGE,
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    data: ViewModelFactory.ScreenDataProvider
) : SBSFormFieldModel(data) {

    private var props: AddressViewProps = Gson().fromJson(dto.props, AddressViewProps::class.java)
    /**
     * Assigned only in createView. getValue, setValue, show, hide and setClickable throw if they
     * run before createView.
     */
    private lateinit var addressViewConfigurer: AddressViewConfigurer

    /**
     * Any other provider type leaves the model unregistered.
     */
    init {
        (data as? SBSFormScreenDataProvider)?.registerModel(this)
    }

    override fun getValue(): String {
        return addressViewConfigurer.getValue()
    }

    override fun getIdentifier(): String {
        return props.attribute
    }

    override fun hide() {
      addressViewConfigurer.setVisibility(View.GONE)
    }

    override fun validate(): Boolean {
        return true
    }

    override fun showError(msg: String?) {
    }

    override fun setValue(value: String?) {
      // A null value becomes an empty string before the localized lookup.
      addressViewConfigurer.setText(LocalizationUtils.getLocalizedString(packageName, value.orEmpty()))
    }

    override fun setClickable(isViewClickable: Boolean) {
      addressViewConfigurer.setPickerClickable(isViewClickable)
    }

    override fun show() {
      addressViewConfigurer.setVisibility(View.VISIBLE)
    }

    override fun createView(): View {
      // Each call builds a new view and replaces the configurer, so later calls act only on the
      // newest view.
      return AddressPickerView(context, null, props, packageName).apply {
        addressViewConfigurer = this
      }
    }
}
