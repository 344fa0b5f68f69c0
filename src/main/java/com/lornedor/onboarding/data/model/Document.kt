/*
 * Gson model for one uploaded document: its id, document type, content type and nested file
 * location, all nullable.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

data class Document(
    @SerializedName("id") val id: String? = null,
    @SerializedName("document_type") val documentType: String? = null,
    @SerializedName("content_type") val contentType: String? = null,
    @SerializedName("file") val file: DocumentFileValue? = null
)
