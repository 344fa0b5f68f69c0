/*
 * Holds a menu item's visual template as Gson reads it. It is a plain class whose hand-written
 * equals, hashCode and toString all cover the same four properties, so value equality matches what
 * a data class would give.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow

/**
 * Every property starts null, so a JSON object without a key leaves that property null.
 */
class SBSMenuItemTemplate {
    @SerializedName("right_icon")
    var rightIcon: String? = null

    /**
     * These JSON keys are camelCase, unlike the snake_case keys of the other two properties.
     */
    @SerializedName("startTitle")
    var startTitle: TemplateRow? = null

    @SerializedName("startDescription")
    var startDescription: TemplateRow? = null

    @SerializedName("start_image_color")
    var startImageColor: String? = null

    /**
     * Two templates are equal only when all four properties match; TemplateRow's own equals
     * decides the row comparisons.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SBSMenuItemTemplate) return false

        if (rightIcon != other.rightIcon) return false
        if (startTitle != other.startTitle) return false
        if (startDescription != other.startDescription) return false
        if (startImageColor != other.startImageColor) return false

        return true
    }

    /**
     * Folds the hashes with multiplier 31 and counts null as 0, so an all-null template hashes to
     * 0. It uses the same properties as equals, so equal objects get equal hashes.
     */
    override fun hashCode(): Int {
        var result = rightIcon?.hashCode() ?: 0
        result = 31 * result + (startTitle?.hashCode() ?: 0)
        result = 31 * result + (startDescription?.hashCode() ?: 0)
        result = 31 * result + (startImageColor?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SBSMenuItemTemplate(rightIcon=$rightIcon, startTitle=$startTitle, startDescription=$startDescription, startImageColor=$startImageColor)"
    }
}
