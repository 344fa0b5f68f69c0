/*
 * Maps a phone-number field's JSON to its label, label accessories row, default country code, and
 * nested dropdown and text-input props.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow

/**
 * The JSON key label is read into text and labelAccessories into accessories, so the keys, not the
 * property names, must match the JSON.
 */
data class PhoneNumberProps(
    @SerializedName("label") val text: String,
    @SerializedName("default_country_code") val defaultCountryCode: String,
    @SerializedName("labelAccessories") val accessories: TemplateRow,
    @SerializedName("dropDownProps") val dropDownProps: SBSDropdownProps,
    @SerializedName("textInputProps") val textInputProps: TextFieldProps
)
