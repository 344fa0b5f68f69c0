/*
 * Holds a label's text plus optional variant, alignment and color, along with the same four
 * settings for its hint, with value equality across all eight fields. Only text is non-nullable;
 * the rest may be null, and equality, hashing and toString treat null as an ordinary value.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LabelProps(@SerializedName("variant") val variant: String?,
                 @SerializedName("text") val text: String,
                 @SerializedName("alignment") val alignment: String?,
                 @SerializedName("color") val color: String?,
                 @SerializedName("hint_variant") val hintVariant: String?,
                 @SerializedName("hint_text") val hintText: String?,
                 @SerializedName("hint_alignment") val hintAlignment: String?,
                 @SerializedName("hint_color") val hintColor: String?)
    : Serializable {
    override fun equals(other: Any?): Boolean {
        if(other === this) return true
        if(other !is LabelProps) return false
        // run makes other the receiver, so each check compares other's field against the same
        // field qualified with this@LabelProps; the first mismatch returns false.
        other.run {
            if(variant != this@LabelProps.variant) return false
            if(text != this@LabelProps.text) return false
            if(alignment != this@LabelProps.alignment) return false
            if(color != this@LabelProps.color) return false
            if(hintVariant != this@LabelProps.hintVariant) return false
            if(hintText != this@LabelProps.hintText) return false
            if(hintAlignment != this@LabelProps.hintAlignment) return false
            if(hintColor != this@LabelProps.hintColor) return false
        }

        return true
    }

    override fun hashCode(): Int {
        // Fields fold in declaration order, each step multiplying by 31; with text "a" and the
        // rest null the hash is 97 × 31^6, wrapping on Int overflow.
        return (((((((variant?.hashCode() ?: 0) * 31 +
                text.hashCode()) * 31 +
                (alignment?.hashCode() ?: 0)) * 31 +
                (color?.hashCode() ?: 0)) * 31 +
                (hintVariant?.hashCode() ?: 0)) * 31 +
                (hintText?.hashCode() ?: 0)) * 31 +
                (hintAlignment?.hashCode() ?: 0)) * 31 +
                (hintColor?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "LabelProps(variant=$variant, text=$text, alignment=$alignment, color=$color, hintVariant=$hintVariant, hintText=$hintText, hintAlignment=$hintAlignment, hintColor=$hintColor)"
    }
}
