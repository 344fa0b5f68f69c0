/*
 * Gson model that pairs the information value with its information10 variant; both properties are
 * non-nullable strings.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration.colors

import com.google.gson.annotations.SerializedName

data class SBSInformationColor(

	@field:SerializedName("information")
	val information: String,

	@field:SerializedName("information10")
	val information10: String
)
