/*
 * Gson model of one address document's metadata; every property is nullable, so a missing JSON key
 * yields null.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

data class AddressDocuments(
    @SerializedName("content_type") val contentType: String?,
    @SerializedName("file_name") val fileName: String?,
    @SerializedName("id") val id: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("url") val url: String?
)
