/*
 * Wraps the URL of a document's file, nested under Document.file.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

data class DocumentFileValue(
    @SerializedName("url") val url: String? = null
)
