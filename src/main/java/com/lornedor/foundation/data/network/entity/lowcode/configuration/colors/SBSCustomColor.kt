/*
 * Describes one named custom palette read by Gson: the name, a required custom value with its
 * onCustom pair, and optional shades from custom600 to custom50.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration.colors

import com.google.gson.annotations.SerializedName

/**
 * The field target places each SerializedName on the backing field, where Gson reads it.
 */
data class SBSCustomColor(

	@field:SerializedName("name")
	val name: String,

	@field:SerializedName("custom")
	val custom: String,

	@field:SerializedName("onCustom")
	val onCustom: String,

	@field:SerializedName("custom600")
	val custom600: String?,

	@field:SerializedName("custom500")
	val custom500: String?,

	@field:SerializedName("custom400")
	val custom400: String?,

	@field:SerializedName("custom300")
	val custom300: String?,

	@field:SerializedName("custom200")
	val custom200: String?,

	@field:SerializedName("custom100")
	val custom100: String?,

	@field:SerializedName("custom50")
	val custom50: String?
)
