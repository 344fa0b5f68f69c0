/*
 * Gson model that pairs the notification value with its notification10 variant; both properties
 * are non-nullable strings.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration.colors

import com.google.gson.annotations.SerializedName

data class SBSNotificationColor(

	@field:SerializedName("notification")
	val notification: String,

	@field:SerializedName("notification10")
	val notification10: String
)
