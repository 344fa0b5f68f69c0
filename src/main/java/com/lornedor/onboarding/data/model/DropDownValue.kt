/*
 * Gson model for one dropdown option; only its value is readable from outside.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

data class DropDownValue(@SerializedName("uuid") private val uuid: String? = null, @SerializedName("value") val value: String? = null)
