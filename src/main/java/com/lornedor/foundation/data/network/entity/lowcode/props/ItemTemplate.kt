/*
 * Groups an item's right icon, two rows and error part, comparing and hashing by all four so
 * templates with equal parts are equal.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

/**
 * Each part defaults to a freshly built instance rather than null when left out of the constructor
 * call, but may still be passed as null.
 */
class ItemTemplate(
        @SerializedName("right_icon") val rightIcon: RightIcon? = RightIcon(),
        @SerializedName("row1") val row1: Row1? = Row1(),
        @SerializedName("row2") val row2: Row2? = Row2(),
        @SerializedName("error") val error: Error? = Error()
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemTemplate) return false

        if (rightIcon != other.rightIcon) return false
        if (row1 != other.row1) return false
        if (row2 != other.row2) return false
        if (error != other.error) return false

        return true
    }

    override fun hashCode(): Int {
        // Null parts add 0, so a template with all four null hashes to 0.
        var result = rightIcon?.hashCode() ?: 0
        result = 31 * result + (row1?.hashCode() ?: 0)
        result = 31 * result + (row2?.hashCode() ?: 0)
        result = 31 * result + (error?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ItemTemplate(rightIcon=$rightIcon, row1=$row1, row2=$row2, error=$error)"
    }
}
