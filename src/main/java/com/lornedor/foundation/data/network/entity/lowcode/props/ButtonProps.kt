/*
 * Button settings decoded by Gson; implementing Serializable lets instances pass through Java
 * object serialization, and only variant and size are nullable.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ButtonProps(
    @SerializedName("variant")
    val variant: String?,
    @SerializedName("text")
    val text: String,
    @SerializedName("action")
    val action: String,
    @SerializedName("size")
    val size: String?
) : Serializable
