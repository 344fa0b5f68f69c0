/*
 * Holds one border radius string per UI component, read by Gson from the JSON keys named in the
 * annotations. Gson does not check Kotlin nullability, so a key missing from the JSON leaves its
 * property null. The key "dropdown" fills dropDown. chips is private, so it cannot be read from
 * outside.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration.radius

import com.google.gson.annotations.SerializedName

data class SBSBorderRadius(
    @SerializedName("button") val button: String,
    @SerializedName("chips") private val chips: String,
    @SerializedName("datePicker") val datePicker: String,
    @SerializedName("dropdown") val dropDown: String,
    @SerializedName("notifications") val notifications: String,
    @SerializedName("panel") val panel: String,
    @SerializedName("panelButtons") val panelButtons: String,
    @SerializedName("textInput") val textInput: String,
    @SerializedName("timePicker") val timePicker: String,
    @SerializedName("toggle") val toggle: String,
    @SerializedName("flyout") val flyout: String,
    @SerializedName("rowDetail") val rowDetail: String,
    @SerializedName("rowLarge") val rowLarge: String
)
