/*
 * Sticky button element props that wrap the button attributes, with transparent as a plain Boolean
 * and variant as a nullable string.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

data class StickyButtonProps(
    @SerializedName("attributes")
    val attributes: StickyButtonAttributes,
    @SerializedName("transparent")
    val transparent: Boolean,
    @SerializedName("variant")
    val variant: String?
)
