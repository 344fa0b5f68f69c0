/*
 * Gson model holding a document upload element's limits, error texts and item templates, with each
 * property bound to the snake_case key in its annotation.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

/**
 * maxFileSize takes the value of the max_file_size_in_mb key, so it counts megabytes rather than
 * bytes; the two item templates are nullable and may be missing.
 */
data class SBSUploadDocumentProps(
    @SerializedName("attribute")
    val attribute: String,
    @SerializedName("default_error_text")
    val defaultErrorText: String,
    @SerializedName("default_invalid_error_text")
    val defaultInvalidErrorText: String,
    @SerializedName("max_file_size_in_mb")
    val maxFileSize: Long,
    @SerializedName("max_file")
    val maxFile: Int,
    @SerializedName("supported_files")
    val supportedFiles: List<String>,
    @SerializedName("optional")
    val optional: Boolean,
    @SerializedName("file_preview_item_template")
    val filePreviewItemTemplate: FilePreviewItemTemplate?,
    @SerializedName("upload_file_item_template")
    val uploadFileItemTemplate: UploadFileItemTemplate?
)
