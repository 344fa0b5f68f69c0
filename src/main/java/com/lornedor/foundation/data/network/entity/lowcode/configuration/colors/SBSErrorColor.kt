/*
 * Gson model that pairs the error value with its error10 variant, both required strings.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration.colors

import com.google.gson.annotations.SerializedName

data class SBSErrorColor(

	@field:SerializedName("error")
	val error: String,

	@field:SerializedName("error10")
	val error10: String
)
