/*
 * Provides a form field that lets the user pick a country from an auto-complete dropdown. On
 * creation the model registers itself with the form's data provider when the screen data is an
 * SBSFormScreenDataProvider. createView builds the picker and starts loading the country master
 * list asynchronously, then fills the dropdown or shows an error on the main thread. The picker is
 * a lateinit field, so show, hide, setValue, getValue, showError and validate all depend on
 * createView having run first. The field's value is the selected country's code.
 */
package com.lornedor.foundation.lowcode.view.countrypicker

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.lornedor.components.molecules.SBSAutoCompletePicker
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.CountryItem
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.CountryPickerProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.form.SBSFormFieldModel
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class CountryPickerModel(
	private val packageName: LowCodeController.PACKAGE,
	private val dto: SBSDesignElementDTO,
	val context: Context,
	data: ViewModelFactory.ScreenDataProvider
) : SBSFormFieldModel(data) {

	private val props = Gson().fromJson(dto.props, CountryPickerProps::class.java)
	/**
	 * Coroutines launched here run on the main dispatcher, so picker updates from the master-list
	 * callback happen on the UI thread whatever thread the callback uses.
	 */
	private val scope = CoroutineScope(Dispatchers.Main)
	private lateinit var picker : SBSAutoCompletePicker
	private var countries : List<CountryItem>? = null

	init {
		(data as? SBSFormScreenDataProvider)?.registerModel(this)
	}

	private fun buildPicker() : View{
		val picker = SBSAutoCompletePicker(context, null)
		// The optional suffix is appended after a space. When the field is required the suffix is
		// empty.
		picker.setTextLabel(LocalizationUtils.getLocalizedString(packageName, props.label) + " " + getOptionalSuffix())
		props.placeholder?.let{
			picker.setTextPlaceholder(LocalizationUtils.getLocalizedString(packageName, it))
		}
		picker.setAccessibilityIdentifier(dto.identifier)
		picker.isEnabled = !props.disabled
		loadCountries()
		picker.setTextRequiredError(LocalizationUtils.getLocalizedString(packageName, props.defaultErrorText))
		this.picker = picker
		return picker
	}

	private fun loadCountries(){
		// If no list arrives, countries stays null, the dropdown stays empty and the picker shows
		// its error text.
		SBSFoundation.getConfig(context).getMasterListByKey("country"){ _countries, error->
			if(_countries == null || error != null) {
				// This branch shows the default error text when the callback reports an error,
				// even if a list also arrived and is applied below.
				scope.launch {
					picker.setError(LocalizationUtils.getLocalizedString(packageName, props.defaultErrorText))
				}
			}
			_countries?.let {

				countries = it.mapIndexed{ index, item ->
					return@mapIndexed CountryItem("", item, Locale("", item).displayName).apply {
						showLabel = name
						filterLabel = name
						contentDescription = code
						leftIcon = IconUtils.getCountryFlag(context, code)
					}
				}

				scope.launch {
					picker.setDropdownList(countries)
				}
			}
		}
	}

	private fun getOptionalSuffix() : String{
		return if(props.optional) LocalizationUtils.getLocalizedString(packageName,"label_optional") else ""
	}

	override fun getIdentifier(): String {
		return props.attribute
	}

	override fun hide() {
		picker.visibility = View.GONE
	}

	override fun showError(value: String?) {
		val picker = picker
		if(value == null) return
		picker.setError(LocalizationUtils.getLocalizedString(packageName, value))
	}

	override fun setValue(value: String?) {
		// The match on the code ignores case. A null value, an unknown code or a list that has not
		// loaded yet clears the selection.
		val found = countries?.filter{ it.code.equals(value, true)}?.firstOrNull()
		picker.selectedItem = found
	}

	override fun show() {
		picker.visibility = View.VISIBLE
	}

	/**
	 * An optional field always passes validation. A required field fails and shows the picker's
	 * required-field error when nothing is selected.
	 */
	override fun validate(): Boolean {

		if(props.optional) {
			return true
		}

		if( getValue() == null){
			picker.showRequiredError()
			return false
		}

		return !(!props.optional && getValue() == null)
	}

	override fun createView(): View {
		return buildPicker()
	}

	/**
	 * The value is read back from contentDescription, which loadCountries fills with the country
	 * code.
	 */
	override fun getValue(): String? {
		return picker.selectedItem?.contentDescription
	}
}
