/*
 * Holds an app theme that Gson fills from JSON by field name: semantic colour groups, plain colour
 * strings, a corner radius, a shadow flag and an optional typography. Setters are private, so
 * outside code can only read the values, while Gson writes the fields reflectively. equals,
 * hashCode and toString each cover all nineteen properties in declared order, giving value
 * semantics to a class that is not a data class.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.colors.SBSBlackColor
import com.lornedor.foundation.data.network.entity.lowcode.configuration.colors.SBSCustomColor
import com.lornedor.foundation.data.network.entity.lowcode.configuration.colors.SBSErrorColor
import com.lornedor.foundation.data.network.entity.lowcode.configuration.colors.SBSInformationColor
import com.lornedor.foundation.data.network.entity.lowcode.configuration.colors.SBSNotificationColor
import com.lornedor.foundation.data.network.entity.lowcode.configuration.colors.SBSPrimaryColor
import com.lornedor.foundation.data.network.entity.lowcode.configuration.colors.SBSSuccessColor
import com.lornedor.foundation.data.network.entity.lowcode.configuration.colors.SBSWarningColor
import com.lornedor.foundation.data.network.entity.lowcode.configuration.colors.SBSWhiteColor
import com.lornedor.foundation.data.network.entity.lowcode.configuration.radius.SBSBorderRadius
import com.lornedor.foundation.data.network.entity.lowcode.configuration.typography.SBSTypography

/**
 * Has only the implicit no-argument constructor, so Gson runs the initializers below. Keys missing
 * from the JSON therefore leave dropShadow false and typography null.
 */
class SBSThemeConfig {
    /**
     * Reading a lateinit property before it is set throws UninitializedPropertyAccessException. A
     * JSON object missing any such key gives an instance whose equals, hashCode and toString all
     * throw.
     */
    @SerializedName("primary")
    lateinit var primary: SBSPrimaryColor
        private set

    /**
     * Compared with List equality, so the same colours in a different order make two themes
     * unequal.
     */
    @SerializedName("custom")
    lateinit var custom: List<SBSCustomColor>
        private set

    @SerializedName("black")
    lateinit var black: SBSBlackColor
        private set

    @SerializedName("success")
    lateinit var success: SBSSuccessColor
        private set

    @SerializedName("error")
    lateinit var error: SBSErrorColor
        private set

    @SerializedName("warning")
    lateinit var warning: SBSWarningColor
        private set

    @SerializedName("information")
    lateinit var information: SBSInformationColor
        private set

    @SerializedName("notification")
    lateinit var notification: SBSNotificationColor
        private set

    @SerializedName("white")
    lateinit var white: SBSWhiteColor
        private set

    /**
     * Kept exactly as received; nothing here parses or checks the colour format.
     */
    @SerializedName("backgroundColor")
    lateinit var backgroundColor: String
        private set

    @SerializedName("linkColor")
    lateinit var linkColor: String
        private set

    @SerializedName("focusColor")
    lateinit var focusColor: String
        private set

    /**
     * Stays false when the key is absent, and is hashed below as 1 or 0.
     */
    @SerializedName("dropShadow")
    var dropShadow: Boolean = false
        private set

    @SerializedName("borderRadius")
    lateinit var borderRadius: SBSBorderRadius
        private set

    @SerializedName("buttonColor")
    lateinit var buttonColor: String
        private set

    @SerializedName("panelColor")
    lateinit var panelColor: String
        private set

    @SerializedName("navigationMenuBackgroundColor")
    lateinit var navigationMenuBackgroundColor: String
        private set

    @SerializedName("headerBackgroundColor")
    lateinit var headerBackgroundColor: String
        private set

    /**
     * The only nullable reference property: equals treats two nulls as equal, and hashCode maps
     * null to 0.
     */
    @SerializedName("typography")
    var typography: SBSTypography? = null
        private set

    /**
     * Returns true at once for the same instance and false for any other type. Otherwise it stops
     * at the first of the nineteen properties that differs.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SBSThemeConfig) return false

        if (primary != other.primary) return false
        if (custom != other.custom) return false
        if (black != other.black) return false
        if (success != other.success) return false
        if (error != other.error) return false
        if (warning != other.warning) return false
        if (information != other.information) return false
        if (notification != other.notification) return false
        if (white != other.white) return false
        if (backgroundColor != other.backgroundColor) return false
        if (linkColor != other.linkColor) return false
        if (focusColor != other.focusColor) return false
        if (dropShadow != other.dropShadow) return false
        if (borderRadius != other.borderRadius) return false
        if (buttonColor != other.buttonColor) return false
        if (panelColor != other.panelColor) return false
        if (navigationMenuBackgroundColor != other.navigationMenuBackgroundColor) return false
        if (headerBackgroundColor != other.headerBackgroundColor) return false
        if (typography != other.typography) return false

        return true
    }

    /**
     * Folds each property into result with multiplier 31, using the same properties as equals so
     * that equal themes hash equally. Int arithmetic wraps silently on overflow. For example, if
     * primary hashes to h, result after custom is 31*h + custom.hashCode().
     */
    override fun hashCode(): Int {
        var result = primary.hashCode()
        result = 31 * result + custom.hashCode()
        result = 31 * result + black.hashCode()
        result = 31 * result + success.hashCode()
        result = 31 * result + error.hashCode()
        result = 31 * result + warning.hashCode()
        result = 31 * result + information.hashCode()
        result = 31 * result + notification.hashCode()
        result = 31 * result + white.hashCode()
        result = 31 * result + backgroundColor.hashCode()
        result = 31 * result + linkColor.hashCode()
        result = 31 * result + focusColor.hashCode()
        result = 31 * result + (if (dropShadow) 1 else 0)
        result = 31 * result + borderRadius.hashCode()
        result = 31 * result + buttonColor.hashCode()
        result = 31 * result + panelColor.hashCode()
        result = 31 * result + navigationMenuBackgroundColor.hashCode()
        result = 31 * result + headerBackgroundColor.hashCode()
        result = 31 * result + (typography?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists every property in declared order, calling toString on each nested colour, radius and
     * typography object.
     */
    override fun toString(): String {
        return "SBSThemeConfig(primary=$primary, custom=$custom, black=$black, success=$success, error=$error, warning=$warning, information=$information, notification=$notification, white=$white, backgroundColor=$backgroundColor, linkColor=$linkColor, focusColor=$focusColor, dropShadow=$dropShadow, borderRadius=$borderRadius, buttonColor=$buttonColor, panelColor=$panelColor, navigationMenuBackgroundColor=$navigationMenuBackgroundColor, headerBackgroundColor=$headerBackgroundColor, typography=$typography)"
    }
}
