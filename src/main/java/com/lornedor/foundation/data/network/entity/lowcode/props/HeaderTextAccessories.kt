/*
 * Pairs the start and end title accessories of a header, with equality and hashing over both so
 * pairs with matching accessories count as equal.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

class HeaderTextAccessories(@SerializedName("startTitle") val startTitle: TextAccessoryProps,
                            @SerializedName("endTitle") val endTitle: TextAccessoryProps) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HeaderTextAccessories) return false

        if (startTitle != other.startTitle) return false
        if (endTitle != other.endTitle) return false
        return true
    }

    override fun hashCode(): Int {
        // Neither field is nullable, so there is no 0 fallback; multiplying the start hash by 31
        // means swapped titles usually hash differently.
        var result = startTitle.hashCode()
        result = 31 * result + endTitle.hashCode()
        return result
    }

    override fun toString(): String {
        return "HeaderTextAccessories(startTitle=$startTitle, endTitle=$endTitle)"
    }
}
