package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow

/**
 * File preview item template.
 */
data class FilePreviewItemTemplate(
    @SerializedName("file_preview_hint_text") val filePreviewHintText: String,
    @SerializedName("file_preview_title") val filePreviewTitle: TemplateRow?,
    @SerializedName("file_preview_hint") val filePreviewHint: TemplateRow?,
    @SerializedName("file_preview_end_image") val filePreviewEndImage: String?,
    @SerializedName("file_preview_start_image") val filePreviewStartImage: String?,
    @SerializedName("file_preview_start_image_color") val filePreviewStartImageColor: String?,
    @SerializedName("inset") val inset: Boolean?,
    @SerializedName("border") val border: Boolean?
)
