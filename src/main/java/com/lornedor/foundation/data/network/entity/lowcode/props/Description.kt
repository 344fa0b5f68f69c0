/*
 * Holds an optional description color and typography, each null unless the JSON or the caller sets
 * it.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

data class Description(
    @SerializedName("color") var color: String? = null,
    @SerializedName("typography") var typography: String? = null
)
