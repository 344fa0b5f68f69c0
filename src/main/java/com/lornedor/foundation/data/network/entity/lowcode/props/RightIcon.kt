/*
 * Wraps one optional icon string, read from key icon, that defaults to null.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

data class RightIcon(
    @SerializedName("icon")
    val icon: String? = null
)
