/*
 * Holds the black palette that Gson reads from JSON: a required black value with its onBlack pair,
 * and optional shades from black800 down to black25.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration.colors

import com.google.gson.annotations.SerializedName

/**
 * The shade properties are nullable, so callers must handle a shade that is absent from the JSON.
 */
data class SBSBlackColor(

	@field:SerializedName("black")
	val black: String,

	@field:SerializedName("onBlack")
	val onBlack: String,

	@field:SerializedName("black800")
	val black800: String?,

	@field:SerializedName("black700")
	val black700: String?,

	@field:SerializedName("black600")
	val black600: String?,

	@field:SerializedName("black500")
	val black500: String?,

	@field:SerializedName("black400")
	val black400: String?,

	@field:SerializedName("black300")
	val black300: String?,

	@field:SerializedName("black200")
	val black200: String?,

	@field:SerializedName("black100")
	val black100: String?,

	@field:SerializedName("black50")
	val black50: String?,

	@field:SerializedName("black25")
	val black25: String?
)
