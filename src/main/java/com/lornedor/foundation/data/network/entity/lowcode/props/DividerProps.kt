/*
 * Holds an optional divider text and is Serializable, so it can pass through Java serialization.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DividerProps(
    @SerializedName("text") var text: String? = null
) : Serializable
