/*
 * Gson model that pairs the warning value with its warning10 variant; both are non-nullable
 * strings.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration.colors

import com.google.gson.annotations.SerializedName

data class SBSWarningColor(

	@field:SerializedName("warning")
	val warning: String,

	@field:SerializedName("warning10")
	val warning10: String
)
