package com.lornedor.onboarding.data.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Holds the config data for ID info data screen in onboarding
 */
data class IdInfoConfigDTO(
    /**
     * js: allowed_document_upload
     */
    @SerializedName("allowed_document_upload")
    val allowedDocumentUpload: JsonObject?,
    /**
     * js: documents_required
     */
    @SerializedName("documents_required")
    val documentRequired: List<String>?,
    /**
     * js: minimum_document_types
     */
    @SerializedName("minimum_document_types")
    val minDocType: String?,
    /**
     * js: required_id_types
     */
    @SerializedName("required_id_types")
    val requiredIdType: List<String>?,
    /**
     * js: max_file_upload_size
     */
    @SerializedName("max_file_upload_size")
    val maxFileSizeUpload: String?,
)
