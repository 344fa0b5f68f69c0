/*
 * Holds an information panel's text, button label and action, optional type and optional
 * close-icon flag, with equality, hashing and toString over all five fields.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class InformationPanelProps(@SerializedName("info_text") val infoText: String,
                            @SerializedName("button_text") val buttonText: String,
                            @SerializedName("type") val type: String?,
                            @SerializedName("button_action") val buttonAction: String,
                            @SerializedName("show_close_icon") val showCloseIcon: Boolean?)
    : Serializable {
    override fun equals(other: Any?): Boolean {
        if(other === this) return true
        if(other !is InformationPanelProps) return false
        // Within run the bare names read other's fields, and this@InformationPanelProps reads the
        // receiver's.
        other.run {
            if(infoText != this@InformationPanelProps.infoText) return false
            if(buttonText != this@InformationPanelProps.buttonText) return false
            if(type != this@InformationPanelProps.type) return false
            if(buttonAction != this@InformationPanelProps.buttonAction) return false
            // showCloseIcon is a nullable Boolean, so null, false and true are three distinct
            // values here.
            if(showCloseIcon != this@InformationPanelProps.showCloseIcon) return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Nullable type and showCloseIcon add 0 when null; the non-null strings add their hash,
        // and the whole sum wraps on Int overflow.
        return (((infoText.hashCode() * 31 +
                buttonText.hashCode()) * 31 +
                (type?.hashCode() ?: 0)) * 31 +
                buttonAction.hashCode()) * 31 +
                (showCloseIcon?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "InformationPanelProps(infoText=$infoText, buttonText=$buttonText, type=$type, buttonAction=$buttonAction, showCloseIcon=$showCloseIcon)"
    }
}
