/*
 * Describes up to eight template rows for an account item, each optional and filled by Gson from
 * the keys row1 to row8. Setters are private, so instances change only through deserialization.
 * Equality and hashing are by value over all eight rows and depend on TemplateRow's own equals and
 * hashCode. AccountBoxProps compares its item template this way.
 */
package com.lornedor.banking.core.banking.accounts.entities.lowcode

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow
import java.io.Serializable

class AccountItemTemplate : Serializable {

    @SerializedName("row1")
    var row1: TemplateRow? = null
        private set

    @SerializedName("row2")
    var row2: TemplateRow? = null
        private set

    @SerializedName("row3")
    var row3: TemplateRow? = null
        private set

    @SerializedName("row4")
    var row4: TemplateRow? = null
        private set

    @SerializedName("row5")
    var row5: TemplateRow? = null
        private set

    @SerializedName("row6")
    var row6: TemplateRow? = null
        private set

    @SerializedName("row7")
    var row7: TemplateRow? = null
        private set

    @SerializedName("row8")
    var row8: TemplateRow? = null
        private set

    /**
     * Two templates are equal only when every row pair matches, and two null rows count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountItemTemplate) return false

        if (row1 != other.row1) return false
        if (row2 != other.row2) return false
        if (row3 != other.row3) return false
        if (row4 != other.row4) return false
        if (row5 != other.row5) return false
        if (row6 != other.row6) return false
        if (row7 != other.row7) return false
        if (row8 != other.row8) return false

        return true
    }

    /**
     * Each step multiplies by 31 in Int arithmetic that wraps. For example, if only row1 is set
     * and it hashes to 1, the result is 31^7 = 27512614111, which wraps to 1742810335.
     */
    override fun hashCode(): Int {
        var result = row1?.hashCode() ?: 0
        result = 31 * result + (row2?.hashCode() ?: 0)
        result = 31 * result + (row3?.hashCode() ?: 0)
        result = 31 * result + (row4?.hashCode() ?: 0)
        result = 31 * result + (row5?.hashCode() ?: 0)
        result = 31 * result + (row6?.hashCode() ?: 0)
        result = 31 * result + (row7?.hashCode() ?: 0)
        result = 31 * result + (row8?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AccountItemTemplate(row1=$row1, row2=$row2, row3=$row3, row4=$row4, row5=$row5, row6=$row6, row7=$row7, row8=$row8)"
    }
}
