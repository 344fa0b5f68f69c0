/*
 * Optional top and bottom texts plus an image string, read from camelCase keys rather than
 * snake_case ones.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

data class StartAccessories(
    @SerializedName("topText")
    val topText: TextProps?,
    @SerializedName("bottomText")
    val bottomText: TextProps?,
    @SerializedName("image")
    val image: String?
)
