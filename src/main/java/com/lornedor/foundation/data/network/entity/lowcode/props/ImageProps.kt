/*
 * Couples an image source with an optional image type, with value equality so two props naming the
 * same source and type are equal.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

class ImageProps(@SerializedName("image_source") val imageSource: ImageSource,
                 @SerializedName("image_type") val imageType: String?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageProps) return false

        if (imageSource != other.imageSource) return false
        if (imageType != other.imageType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = imageSource.hashCode()
        // Only imageType can be null, and it then contributes 0, leaving 31 times the source hash.
        result = 31 * result + (imageType?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ImageProps(imageSource=$imageSource, imageType=$imageType)"
    }
}
