/*
 * Describes how one template row looks and behaves, as parsed by Gson from JSON. Every property is
 * nullable, so a key missing from the JSON stays null. The class implements java.io.Serializable
 * so rows can go through Java serialization.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TemplateRow(
    @SerializedName("alignment") val alignment: String?,
    @SerializedName("color") val color: String?,
    @SerializedName("typography") val typography: String?,
    @SerializedName("textAlignment") val textAlignment: String?,
    @SerializedName("maxCharCount") val maxCharCount: Int?,
    @SerializedName("tappable") val tappable: Boolean?
) : Serializable
