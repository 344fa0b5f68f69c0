/*
 * Backs the edit-trusted-device screen: it hands the form its sticky-button callbacks, serves the
 * device name given at construction as the "name" field value, and flags the name attribute as
 * set. Field writes are dropped, so values come only from the constructor.
 */
package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider
import com.lornedor.foundation.lowcode.view.textfield.TextFieldDataProvider

/**
 * Extends `SBSFormScreenDataProvider` and implements `StickyButtonActionDataProvider`, `ObjectDataProvider` and
 * `TextFieldDataProvider` to provide data for the edit trusted device screen.
 **/
class UpdateTrustedDevicesDataProvider(
	override val topButtonAction: ((String) -> Unit),
	override val bottomButtonAction: ((String) -> Unit)?,
	private val deviceName: String?
) : SBSFormScreenDataProvider(), StickyButtonActionDataProvider, ObjectDataProvider, TextFieldDataProvider,
	ViewModelFactory.ScreenDataProvider {

	/**
	 * Edits made in the form are not kept, so getValue keeps returning the constructor's device
	 * name.
	 */
	override fun setFieldValue(identifier: String, value: Any) {
		// Not used in this provider.
	}

	/**
	 * Any identifier other than "name", and a null device name, both yield an empty string.
	 */
	override fun getValue(identifier: String): String {
		return when (identifier) {
			"name" -> deviceName ?: ""
			else -> ""
		}
	}

	/**
	 * Only "update_trusted_device_name" is forced true; the qualified super picks
	 * TextFieldDataProvider's default for every other attribute among the inherited
	 * implementations.
	 */
	override fun getAttributeFlag(attribute: String): Boolean? {
		return when (attribute) {
			"update_trusted_device_name" -> true
			else -> super<TextFieldDataProvider>.getAttributeFlag(attribute)
		}
	}
}
