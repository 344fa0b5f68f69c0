/*
 * Holds the primary palette that Gson reads from JSON: a required primary value with its onPrimary
 * pair, and optional shades from primary600 to primary50.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration.colors

import com.google.gson.annotations.SerializedName

/**
 * Only primary and onPrimary are non-nullable, so callers must handle missing shades.
 */
data class SBSPrimaryColor(

	@field:SerializedName("primary")
	val primary: String,

	@field:SerializedName("onPrimary")
	val onPrimary: String,

	@field:SerializedName("primary600")
	val primary600: String?,

	@field:SerializedName("primary500")
	val primary500: String?,

	@field:SerializedName("primary400")
	val primary400: String?,

	@field:SerializedName("primary300")
	val primary300: String?,

	@field:SerializedName("primary200")
	val primary200: String?,

	@field:SerializedName("primary100")
	val primary100: String?,

	@field:SerializedName("primary50")
	val primary50: String?
)
