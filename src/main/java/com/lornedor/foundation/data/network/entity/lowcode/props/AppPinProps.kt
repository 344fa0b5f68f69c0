/*
 * Describes a PIN entry screen as decoded by Gson: a list of PIN inputs, header templates,
 * validation messages and a retry count, with nested classes for each input, the pattern check and
 * the text styles. Every property is nullable, so any missing key decodes to null and readers must
 * supply their own fallback.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

data class AppPinProps(
    @SerializedName("app_pin_items") val appPinItems: List<AppPinItem>?,
    @SerializedName("attribute") val attribute: String?,
    @SerializedName("default_error_text") val defaultErrorText: String?,
    @SerializedName("default_invalid_error_text") val defaultInvalidErrorText: String?,
    @SerializedName("default_pin_pattern_validation")
    val defaultPinPatternValidation: DefaultPinPatternValidation?,
    @SerializedName("header_description_template") val headerDescriptionTemplate: LabelProps?,
    @SerializedName("header_title_template") val headerTitleTemplate: LabelProps?,
    @SerializedName("item_template") val itemTemplate: ItemTemplate?,
    @SerializedName("pin_clickable_text") val clickableText: String?,
    @SerializedName("should_focus_keyboard") val shouldFocusKeyboard: Boolean?,
    @SerializedName("retry_count") val retryCount: Int?,
    @SerializedName("type") val type: String?
) {
    /**
     * One PIN input, carrying its own attribute, hint and label.
     */
    data class AppPinItem(
        @SerializedName("attribute") val attribute: String?,
        @SerializedName("hint") val hint: String?,
        @SerializedName("label") val label: String?
    )

    /**
     * Switch and message for the default pattern check; enable is a nullable Boolean, so an absent
     * key stays distinct from false.
     */
    data class DefaultPinPatternValidation(
        @SerializedName("enable") val enable: Boolean?,
        @SerializedName("error_message") val errorMessage: String?
    )

    /**
     * Text styles for the parts of a PIN item; the Kotlin names add a Props suffix that the JSON
     * keys lack.
     */
    data class ItemTemplate(
        @SerializedName("pin_error_text") val pinErrorTextProps: TextItemTemplate?,
        @SerializedName("pin_hint_text") val pinHintTextProps: TextItemTemplate?,
        @SerializedName("pin_label_text") val pinLabelTextProps: TextItemTemplate?,
        @SerializedName("pin_clickable_text") val pinClickableTextProps: TextItemTemplate?
    ) {
        /**
         * Style set reused for each text part; textAlignment is camelCase in JSON, unlike the
         * other keys.
         */
        data class TextItemTemplate(
            @SerializedName("color") val color: String?,
            @SerializedName("textAlignment") val textAlignment: String?,
            @SerializedName("typography") val typography: String?
        )
    }
}
