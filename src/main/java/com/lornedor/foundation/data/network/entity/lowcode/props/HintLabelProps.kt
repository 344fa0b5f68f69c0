/*
 * Describes a hint label by four optional strings, with value equality across all of them so
 * labels read from JSON compare by content.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

class HintLabelProps(@SerializedName("text") val text: String? = null,
                     @SerializedName("variant") val variant: String? = null,
                     @SerializedName("alignment") val alignment: String? = null,
                     @SerializedName("color") val color: String? = null
) {

    override fun equals(other: Any?): Boolean {
        if(other === this) return true
        if(other !is HintLabelProps) return false
        // run makes other the receiver, so bare names are other's fields and the qualified ones
        // are this object's.
        other.run {
            if(text != this@HintLabelProps.text) return false
            if(variant != this@HintLabelProps.variant) return false
            if(alignment != this@HintLabelProps.alignment) return false
            if(color != this@HintLabelProps.color) return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies by 31 and adds the next field, with null as 0; only alignment "a"
        // set gives 97 × 31 = 3007, only color "a" set gives 97.
        return (((text?.hashCode() ?: 0) * 31 +
                (variant?.hashCode() ?: 0)) * 31 +
                (alignment?.hashCode() ?: 0)) * 31 +
                (color?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "HintLabelProps(text=$text, variant=$variant, alignment=$alignment, color=$color)"
    }

}
