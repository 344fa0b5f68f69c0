/*
 * Turns a custom onboarding field into an SBSDesignElementDTO that a form can render; Gson fills
 * the field from its name, identifier, field_type and category keys. toDesignElement picks an
 * element kind from fieldType and builds a Gson JsonObject configuration. Dropdowns get a fixed
 * template parsed from a JSON string. Every other type gets a shared set of properties; date
 * fields then add a format, and check-box fields overwrite several keys with the mutable tag,
 * label, hint, isRequired and defaultErrorText values. Those values must be set before
 * toDesignElement is called to show up in its output.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO

class OnboardingCustomField(
    @SerializedName("name") val name: String,
    @SerializedName("identifier") val identifier: String,
    @SerializedName("field_type") val fieldType: String,
    @SerializedName("category") val category: String
) {

    /**
     * Values compared against the raw fieldType text; the match is exact and case-sensitive.
     */
    companion object {
        private const val TYPE_DROPDOWN = "dropdown"
        private const val TYPE_CHECKBOX = "check-box"
        private const val TYPE_DATE = "date"
        private const val TYPE_DATETIME = "datetime"
        private const val TYPE_FLOAT = "float"
        private const val TYPE_INTEGER = "integer"
    }

    /**
     * Read-only aliases that always return the current identifier and fieldType.
     */
    val code: String get() = identifier
    val type: String get() = fieldType

    /**
     * These mutable values are read only by putCheckBoxDetails, so they affect output only for
     * "check-box" fields. They play no part in equals, hashCode or toString.
     */
    var tag: String? = null
    var label: String? = null
    var hint: String? = ""
    var isRequired: Boolean? = false
    var helpText: String? = ""
    var defaultErrorText: String? = ""

    /**
     * Maps fieldType to the design element kind. Date, datetime and any unrecognised type all fall
     * back to "text-input"; for example "integer" gives "text-input".
     */
    private fun resolveElementType(): String {
        return when (fieldType) {
            "check_box_boolean" -> "toggle"
            "check-box" -> "checkbox-input"
            "dropdown" -> "fullscreen-dropdown"
            "date" -> "text-input"
            "datetime" -> "text-input"
            else -> "text-input"
        }
    }

    /**
     * Maps fieldType to the value type written as the configuration "type". Both date kinds map to
     * "date", which also triggers putDateFormat. Anything else, such as "check-box", becomes
     * "string".
     */
    private fun resolveValueType(): String {
        return when (fieldType) {
            TYPE_DATE -> "date"
            TYPE_DATETIME -> "date"
            TYPE_FLOAT -> "float"
            TYPE_INTEGER -> "integer"
            else -> "string"
        }
    }

    /**
     * Dropdowns return early with their own template, so none of the properties below apply to
     * them.
     */
    private fun buildConfiguration(): JsonObject {
        if (fieldType == TYPE_DROPDOWN) return buildDropdownJson()
        val config = JsonObject()
        config.addProperty("type", resolveValueType())
        config.addProperty("attribute", identifier)
        config.addProperty("disabled", false)
        config.addProperty("detect_action_enabled", false)
        config.addProperty("inline", false)
        config.addProperty("should_focus", false)
        config.addProperty("future_date", true)
        // The label is a key built from identifier, while the server's name goes to default_label;
        // for example identifier "nickname" gives "nickname_label".
        config.addProperty("label", "${identifier}_label")
        config.addProperty("left_image", "")
        config.addProperty("right_image", "")
        config.addProperty("default_error_text", "mandatory_field_error")
        config.addProperty("default_invalid_error_text", "invalid_field_error")
        config.addProperty("placeholder", "")
        // "check_box_boolean" fields get no hint key at all.
        if (fieldType != "check_box_boolean")
            config.addProperty("hint", "")
        config.addProperty("default_label", name)
        // Every non-dropdown configuration carries the yes/no options and an empty mappings array,
        // whatever its type.
        val optionsArray = JsonArray()
        optionsArray.add("yes")
        optionsArray.add("no")
        config.add("options", optionsArray)
        config.add("mappings", JsonArray())
        // Runs after the shared placeholder is written, so the date placeholder replaces the empty
        // one, since addProperty on an existing key replaces its value.
        if (resolveValueType() == TYPE_DATE) putDateFormat(config)
        // Runs last so its hint, default_error_text and label replace the shared values above. For
        // a "check-box" field, label becomes the label property rather than "${identifier}_label".
        if (fieldType == TYPE_CHECKBOX) putCheckBoxDetails(config)
        return config
    }

    private fun buildDropdownJson(): JsonObject {
        // Builds the template by interpolating identifier and name into JSON text. Options and
        // exclude_options start empty, and "type" carries the identifier itself rather than a
        // value type.
        val jsonStr = """
            {
            "type": "$identifier",
            "attribute": "$identifier",
            "label": "${identifier}_label",
            "default_label": "$name",
            "placeholder": "select_option",
            "optional": false,
            "disabled": false,
            "default_error_text": "mandatory_options_field_error",
            "overlay_title": "${identifier}_label",
            "default_overlay_title": "$name",
            "search_enabled_count": 10,
            "search_left_image": "search",
            "search_right_image": "close",
            "search_placeholder": "search",
            "deselect_label": "deselect_option",
            "no_result_info_text": "no_result_found",
            "no_result_info_icon": "information",
            "options": [],
            "exclude_options": [],
            "dropdown_template": {
              "right_icon": {
                "icon": "chevron_right"
              },
              "row1": {
                "typography": "subheadRegular"
              },
              "row2": {
                "typography": "calloutBold"
              },
              "error": {
                "typography": "footnoteRegular",
                "alignment": "bottom",
                "color": "error.error",
                "textAlignment": "leading"
              }
            }
          }
        """.trimIndent()
        // asJsonObject needs the parsed root to be an object, which the template's outer braces
        // provide.
        return JsonParser.parseString(jsonStr).asJsonObject
    }

    /**
     * Gson's addProperty writes a null tag, label, hint or default error text as JSON null rather
     * than leaving the key out.
     */
    private fun putCheckBoxDetails(config: JsonObject) {
        config.addProperty("hint", hint)
        config.addProperty("default_error_text", defaultErrorText)
        config.addProperty("is_required", isRequired)
        config.addProperty("tag", tag)
        config.addProperty("label", label)
        config.addProperty("max_hint_length", 120)
        config.addProperty("bottom_hint", "more_info")
    }

    private fun putDateFormat(config: JsonObject) {
        config.addProperty("placeholder", "DD/MM/YYYY")
        config.addProperty("date_format", "dd/MM/yyyy")
    }

    /**
     * Only the four constructor values are compared, so fields that differ only in tag, label or
     * the other mutable values are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OnboardingCustomField) return false
        if (name != other.name) return false
        if (identifier != other.identifier) return false
        if (fieldType != other.fieldType) return false
        if (category != other.category) return false
        return true
    }

    /**
     * Combines the same four values as equals with the 31 multiplier, so equal fields hash alike.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + identifier.hashCode()
        result = 31 * result + fieldType.hashCode()
        result = 31 * result + category.hashCode()
        return result
    }

    override fun toString(): String {
        return "OnboardingCustomField(name=$name, identifier=$identifier, fieldType=$fieldType, category=$category)"
    }

    /**
     * Each call builds a fresh configuration, so the mutable values are read at call time.
     */
    fun toDesignElement(): SBSDesignElementDTO {
        return SBSDesignElementDTO(
            resolveElementType(),
            identifier,
            null,
            buildConfiguration(),
            null
        )
    }
}
