/*
 * Gson model that pairs the success value with its success10 variant; both are non-nullable
 * strings.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration.colors

import com.google.gson.annotations.SerializedName

data class SBSSuccessColor(

	@field:SerializedName("success")
	val success: String,

	@field:SerializedName("success10")
	val success10: String
)
