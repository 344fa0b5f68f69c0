/*
 * Describes one option-list item as up to five template rows: three content rows, an error row and
 * a radio row, each null unless given. Equality and hashing compare all five, so two templates
 * with matching rows are equal and hash alike.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow

class OptionListItemTemplate(
        @SerializedName("row1") val row1: TemplateRow? = null,
        @SerializedName("row2") val row2: TemplateRow? = null,
        @SerializedName("row3") val row3: TemplateRow? = null,
        @SerializedName("error") val error: TemplateRow? = null,
        @SerializedName("radio") val radio: TemplateRow? = null) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OptionListItemTemplate) return false

        // Rows are compared in declaration order and the first mismatch returns false.
        if (row1 != other.row1) return false
        if (row2 != other.row2) return false
        if (row3 != other.row3) return false
        if (error != other.error) return false
        if (radio != other.radio) return false

        return true
    }

    override fun hashCode(): Int {
        // Row order matters: with only row1 set the hash is its hash × 31^4, while with only radio
        // set it is radio's hash itself.
        var result = row1?.hashCode() ?: 0
        result = 31 * result + (row2?.hashCode() ?: 0)
        result = 31 * result + (row3?.hashCode() ?: 0)
        result = 31 * result + (error?.hashCode() ?: 0)
        result = 31 * result + (radio?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OptionListItemTemplate(row1=$row1, row2=$row2, row3=$row3, error=$error, radio=$radio)"
    }
}
