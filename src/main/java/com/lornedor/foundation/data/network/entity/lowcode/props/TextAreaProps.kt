/*
 * Describes a multi-line text input read from snake_case JSON keys: line bounds, a length limit
 * with an optional character counter, label and message texts, and flags for disabled, optional,
 * focus and inline layout.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

/**
 * Only the last three properties are nullable and none has a default, so Gson sets the fields
 * without calling this constructor; minimunLines is read from min_lines.
 */
data class TextAreaProps(
        @SerializedName("max_lines")
        val maxLines: Int,
        @SerializedName("attribute")
        val attribute: String,
        @SerializedName("error_text")
        val errorText: String,
        @SerializedName("disabled")
        val disabled: Boolean,
        @SerializedName("hint")
        val hint: String,
        @SerializedName("label")
        val label: String,
        @SerializedName("optional")
        val optional: Boolean,
        @SerializedName("placeholder")
        val placeholder: String,
        @SerializedName("character_counter")
        val charCounter: Boolean,
        @SerializedName("max_length")
        val maxLength: Int,
        @SerializedName("should_focus")
        val shouldFocus : Boolean?,
        @SerializedName("inline")
        val inline: Boolean?,
        @SerializedName("min_lines")
        val minimunLines: Int?
)
