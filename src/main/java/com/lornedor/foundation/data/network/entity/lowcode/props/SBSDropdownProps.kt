/*
 * Holds a dropdown's low-code configuration as Gson reads it from JSON, with several keys mapped
 * to differently named properties, such as label to title and placeholder to subTitle.
 * toRowDetailProps turns this configuration into the props of a single row: the localized title
 * with an optional-state label on top, the localized placeholder below, and the template's right
 * icon at the end. Colors and typography come from the optional item template, so a missing
 * template leaves them null.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.LowCodeController

/**
 * Gson does not enforce Kotlin nullability, so a key missing from the JSON can still leave a
 * non-null property such as options set to null.
 */
data class SBSDropdownProps(
    @SerializedName("type")
    var type: String,
    @SerializedName("attribute")
    var attribute: String,
    @SerializedName("label")
    var title: String,
    @SerializedName("default_label")
    var defaultTitle: String?,
    @SerializedName("placeholder")
    var subTitle: String,
    @SerializedName("optional")
    var optional: Boolean,
    @SerializedName("disabled")
    var disabled: Boolean,
    @SerializedName("default_error_text")
    var defaultErrorText: String,
    @SerializedName("overlay_title")
    var overlayTitle: String,
    @SerializedName("default_overlay_title")
    var defaultOverlayTitle: String?,
    @SerializedName("search_enabled_count")
    var searchEnabledCount: Int?,
    @SerializedName("no_result_info_icon")
    var infoIcon: String?,
    @SerializedName("right_button_title")
    var rightButtonTitle: String?,
    @SerializedName("no_result_info_text")
    var infoText: String?,
    @SerializedName("search_left_image")
    var searchLeftImage: String?,
    @SerializedName("search_right_image")
    var searchRightImage: String?,
    @SerializedName("search_placeholder")
    var searchPlaceholder: String?,
    @SerializedName("deselect_label")
    var deselectLabel: String?,
    @SerializedName("search_right_button_text")
    var searchRightButtonText: String?,
    @SerializedName("search_right_action_icon")
    var searchRightActionIcon: String?,
    @SerializedName("options")
    var options: ArrayList<String>,
    @SerializedName("exclude_options")
    var excludedOptions: ArrayList<String>?,
    @SerializedName("dropdown_template")
    var itemTemplate: ItemTemplate?,
) {
    // Each shown text is localized against the given package before it is placed in the row.
    fun toRowDetailProps(_packageName: LowCodeController.PACKAGE): RowDetailProps {
        // Falls back to the default label only when the localized label equals the overlay title
        val title = LocalizationUtils.getLocalizedString(_packageName, this.title).let {
            // With defaultTitle null, the localized label is kept. For example, a label localizing
            // to "Country" with overlayTitle "Country" and defaultTitle "Select" yields "Select".
            defaultTitle?.let { defaultTitle ->
                if (it != overlayTitle) it else defaultTitle
            } ?: it
        }

        // trim drops the joining space when either part is blank. The start image and end text are
        // fixed to null, the toggle is off and inset is on, so only the end icon varies.
        return RowDetailProps(
            startAccessories = StartAccessories(
                topText = TextProps(
                    text = "$title ${LocalizationUtils.getOptionalLabel(optional, _packageName)}".trim(),
                    color = itemTemplate?.row1?.color,
                    typography = itemTemplate?.row1?.typography,
                ),
                bottomText = TextProps(
                    text = LocalizationUtils.getLocalizedString(_packageName, subTitle),
                    color = itemTemplate?.row2?.color,
                    typography = itemTemplate?.row2?.typography,
                ),
                image = null,
            ),
            endAccessories = EndAccessories(
                topText = null,
                image = itemTemplate?.rightIcon?.icon,
                toggle = false,
            ),
            inset = true,
        )
    }
}
