/*
 * Models one typed JSON value that Gson fills, and which may nest child values.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * content holds entries of this same class, so values form a tree; null means the entry has no
 * children.
 */
class KeyValue(
    @SerializedName("type")
    val type: ValueType,
    @SerializedName("value")
    var value: String,
    @SerializedName("content")
    var content: Array<KeyValue>? = null,
    @SerializedName("formattedText")
    var formattedText: String? = null
) : Serializable
