/*
 * Gson model of how an upload-file item is shown: a required hint text, optional title, hint and
 * error rows, an optional end image, and inset and border flags.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow

/**
 * Only uploadFileHintText is a non-null String. error has no SerializedName, so Gson maps it to a
 * JSON key named error.
 */
data class UploadFileItemTemplate (
    @SerializedName("upload_file_hint_text")
    val uploadFileHintText: String,

    @SerializedName("upload_file_title")
    val uploadFileTitle: TemplateRow? = null,

    @SerializedName("upload_file_hint")
    val uploadFileHint: TemplateRow? = null,

    val error: TemplateRow?,

    @SerializedName("upload_file_end_image")
    val uploadFileEndImage: String? = null,

    @SerializedName("inset")
    val inset: Boolean? = null,

    @SerializedName("border")
    val border: Boolean? = null
)
