/*
 * Names where an image comes from and the value to load, both required, with equality and hashing
 * over the pair.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

class ImageSource(@SerializedName("image_source_type") val imageSourceType: String,
                  @SerializedName("value") val value: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageSource) return false

        if (imageSourceType != other.imageSourceType) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = imageSourceType.hashCode()
        // Source type first, then value: "a" and "b" give 97 × 31 + 98 = 3105.
        result = 31 * result + value.hashCode()
        return result
    }

    override fun toString(): String {
        return "ImageSource(imageSourceType=$imageSourceType, value=$value)"
    }
}
