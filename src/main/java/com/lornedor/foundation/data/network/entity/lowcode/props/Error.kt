/*
 * Gson reads four optional error styling strings; since each defaults to null, Kotlin also
 * generates a no-argument constructor.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

data class Error(
    @SerializedName("typography") val typography: String? = null,
    @SerializedName("alignment") val alignment: String? = null,
    @SerializedName("color") val color: String? = null,
    @SerializedName("textAlignment") val textAlignment: String? = null,
)
