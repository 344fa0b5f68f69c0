/*
 * Wraps a Description that defaults to an empty one, so a missing key still yields an object.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

data class DescriptionAccessories(
    @SerializedName("description") var description: Description? = Description()
)
