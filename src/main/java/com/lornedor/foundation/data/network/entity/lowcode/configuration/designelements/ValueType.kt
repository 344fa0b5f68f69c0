/*
 * Lists the kinds of value a design element can carry. Gson matches the lowercase JSON strings to
 * the constants below and yields null for any string it does not know.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements

import com.google.gson.annotations.SerializedName

enum class ValueType {
    @SerializedName("translation")
    TRANSLATION,

    @SerializedName("api_field")
    API_FIELD,

    @SerializedName("action")
    ACTION,

    @SerializedName("image")
    IMAGE
}
