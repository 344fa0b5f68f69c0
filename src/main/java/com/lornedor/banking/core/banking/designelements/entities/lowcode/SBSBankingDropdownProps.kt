/*
 * Gson-populated configuration for a searchable dropdown: labels, search options, no-result text
 * and the row templates for each option. FormModelProps uses every field when building
 * SBSDropdownProps, and it consults label and overlayTitle only for country attributes. Equality
 * and hashing cover all fourteen fields.
 */
package com.lornedor.banking.core.banking.designelements.entities.lowcode

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.props.Error
import com.lornedor.foundation.data.network.entity.lowcode.props.RightIcon
import com.lornedor.foundation.data.network.entity.lowcode.props.Row1
import com.lornedor.foundation.data.network.entity.lowcode.props.Row2
import java.io.Serializable

class SBSBankingDropdownProps : Serializable {

    @SerializedName("label")
    var label : String? = null
        private set

    @SerializedName("placeholder")
    lateinit var placeholder : String
        private set

    @SerializedName("overlay_title")
    var overlayTitle : String? = null
        private set

    @SerializedName("right_button_title")
    var rightButtonTitle : String? = null
        private set

    @SerializedName("no_result_info_text")
    lateinit var noResultInfoText : String
        private set

    @SerializedName("no_result_info_icon")
    var infoIcon : String? = null
        private set

    @SerializedName("search_enabled_count")
    var searchEnabledCount : Int? = null
        private set

    @SerializedName("search_left_image")
    var searchLeftImage : String? = null
        private set

    @SerializedName("search_right_image")
    var searchRightImage : String? = null
        private set

    @SerializedName("search_placeholder")
    var searchPlaceholder : String? = null
        private set

    @SerializedName("row_right_icon")
    lateinit var rowRightIcon : RightIcon
        private set

    @SerializedName("row1")
    lateinit var row1 : Row1
        private set

    @SerializedName("row2")
    lateinit var row2 : Row2
        private set

    @SerializedName("error")
    var error: Error? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is SBSBankingDropdownProps) return false

        if (label != other.label) return false
        if (placeholder != other.placeholder) return false
        if (overlayTitle != other.overlayTitle) return false
        if (rightButtonTitle != other.rightButtonTitle) return false
        if (noResultInfoText != other.noResultInfoText) return false
        if (infoIcon != other.infoIcon) return false
        if (searchEnabledCount != other.searchEnabledCount) return false
        if (searchLeftImage != other.searchLeftImage) return false
        if (searchRightImage != other.searchRightImage) return false
        if (searchPlaceholder != other.searchPlaceholder) return false
        if (rowRightIcon != other.rowRightIcon) return false
        if (row1 != other.row1) return false
        if (row2 != other.row2) return false
        if (error != other.error) return false

        return true
    }

    /**
     * Combines fields with a multiplier of 31; nullable fields contribute 0, and lateinit fields
     * are read directly.
     */
    override fun hashCode(): Int {
        var result = label?.hashCode() ?: 0
        result = 31 * result + placeholder.hashCode()
        result = 31 * result + (overlayTitle?.hashCode() ?: 0)
        result = 31 * result + (rightButtonTitle?.hashCode() ?: 0)
        result = 31 * result + noResultInfoText.hashCode()
        result = 31 * result + (infoIcon?.hashCode() ?: 0)
        result = 31 * result + (searchEnabledCount?.hashCode() ?: 0)
        result = 31 * result + (searchLeftImage?.hashCode() ?: 0)
        result = 31 * result + (searchRightImage?.hashCode() ?: 0)
        result = 31 * result + (searchPlaceholder?.hashCode() ?: 0)
        result = 31 * result + (rowRightIcon.hashCode())
        result = 31 * result + row1.hashCode()
        result = 31 * result + row2.hashCode()
        result = 31 * result + (error?.hashCode() ?: 0)

        return result
    }

    override fun toString(): String = "SBSBankingDropdownProps(" +
            "label=$label, " +
            "placeholder=$placeholder, " +
            "overlayTitle=$overlayTitle, " +
            "rightButtonTitle=$rightButtonTitle, " +
            "noResultInfoText=$noResultInfoText, " +
            "infoIcon=$infoIcon, " +
            "searchEnabledCount=$searchEnabledCount, " +
            "searchLeftImage=$searchLeftImage, " +
            "searchRightImage=$searchRightImage, " +
            "searchPlaceholder=$searchPlaceholder, " +
            "rowRightIcon=$rowRightIcon, " +
            "row1=$row1, " +
            "row2=$row2, " +
            "error=$error)"


}
