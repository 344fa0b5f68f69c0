/*
 * Describes a single-line input read from snake_case JSON. It covers the field type, labels and
 * error texts, side images, a tooltip, a validation regex, date bounds with a separator and input
 * and output formats, and value and length limits. The non-null properties hold the attribute,
 * texts and flags. The nullable ones hold the image, date, tooltip, validation and limit settings.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

/**
 * Some names differ from their keys: tooltipMsg reads tooltip_text and invalidErrorText reads
 * default_invalid_error_text. The bounds maxValue and minValue arrive as strings, while maxLength
 * is an Int. With no defaults, Gson sets the fields without calling this constructor.
 */
data class TextFieldProps(
        @SerializedName("attribute")
        val attribute: String,
        @SerializedName("default_error_text")
        val defaultErrorText: String,
        @SerializedName("detect_action_enabled")
        val detectActionEnabled: Boolean,
        @SerializedName("disabled")
        val disabled: Boolean,
        @SerializedName("hint")
        val hint: String,
        @SerializedName("inline")
        val inline: Boolean,
        @SerializedName("label")
        val label: String,
        @SerializedName("left_image")
        val leftImage: String?,
        @SerializedName("optional")
        val optional: Boolean,
        @SerializedName("placeholder")
        val placeholder: String,
        @SerializedName("right_image")
        val rightImage: String?,
        @SerializedName("should_focus")
        val shouldFocus : Boolean,
        @SerializedName("type")
        val type: String,
        @SerializedName("maximum_date")
        val maximumDate: String?,
        @SerializedName("minimum_date")
        val minimumDate: String?,
        @SerializedName("date_separator")
        val dateSeparator: String?,
        @SerializedName("date_format")
        val dateFormat: String?,
        @SerializedName("output_date_format")
        val outputDateFormat: String?,
        @SerializedName("tooltip_text")
        val tooltipMsg: String?,
        @SerializedName("tooltip_image")
        val tooltipImage: String?,
        @SerializedName("validation_regex")
        val validationRegex: String?,
        @SerializedName("default_label")
        val defaultLabel: String?,
        @SerializedName("default_invalid_error_text")
        val invalidErrorText: String?,
        @SerializedName("max_value")
        val maxValue: String?,
        @SerializedName("min_value")
        val minValue: String?,
        @SerializedName("max_length")
        val maxLength: Int?
)
