/*
 * Gson model for the white value and its onWhite pair, with no shades.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration.colors

import com.google.gson.annotations.SerializedName

data class SBSWhiteColor(

	@field:SerializedName("white")
	val white: String,

	@field:SerializedName("onWhite")
	val onWhite: String
)
