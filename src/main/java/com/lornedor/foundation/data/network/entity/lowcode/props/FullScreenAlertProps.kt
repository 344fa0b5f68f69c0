/*
 * Carries the two template rows and icon type of a full-screen alert as named in the JSON, with
 * value equality over all three fields so alerts with matching content compare and hash alike.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow
import java.io.Serializable

class FullScreenAlertProps(@SerializedName("row1") val row1: TemplateRow? = null,
                           @SerializedName("row2") val row2: TemplateRow? = null,
                           @SerializedName("iconType") val iconType: String? = null) : Serializable {
    override fun equals(other: Any?): Boolean {
        if(other === this) return true
        if(other !is FullScreenAlertProps) return false
        // Inside run, bare names read other's fields and this@FullScreenAlertProps reads the
        // receiver's.
        other.run {
            if(row1 != this@FullScreenAlertProps.row1) return false
            if(row2 != this@FullScreenAlertProps.row2) return false
            if(iconType != this@FullScreenAlertProps.iconType) return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Null fields count as 0; with only iconType "a" set the hash is 97.
        return ((row1?.hashCode() ?: 0) * 31 +
                (row2?.hashCode() ?: 0)) * 31 +
                (iconType?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "FullScreenAlertProps(row1=$row1, row2=$row2, iconType=$iconType)"
    }
}
