/*
 * Gson DTO for one product characteristic, turned into an OnboardingProductCharacteristic by
 * rendering the raw JSON value as text and copying the name and visibility flag unchanged.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.annotations.SerializedName

data class OnboardingProductCharacteristicDTO(
    @SerializedName("field_name") private val fieldName: String,
    @SerializedName("value_selected") private val valueSelected: JsonElement,
    @SerializedName("show_to_user") private val show: Boolean
) {

    /**
     * JSON null gives an empty string. In an array, an object element with a "name" key
     * contributes that name and any other element its asString, all joined by ", ", so
     * [{"name":"A"},"B"] gives "A, B". Any other value is read with asString.
     */
    private fun valueSelectedAsString(): String = when (valueSelected) {
        is JsonNull -> ""
        is JsonArray -> valueSelected.map { character ->
            if (character.isJsonObject && character.asJsonObject.has("name")) character.asJsonObject["name"].asString else character.asString
        }.joinToString(", ")
        else -> valueSelected.asString
    }

    fun toProductCharacteristic(): OnboardingProductCharacteristic {
        return OnboardingProductCharacteristic(
            fieldName = fieldName,
            fieldValue = valueSelectedAsString(),
            show = show
        )
    }
}
