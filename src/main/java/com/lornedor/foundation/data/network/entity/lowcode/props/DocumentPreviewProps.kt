package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

/**
 * Low code document preview data class.
 *
 * @property url Optional document URL.
 */

data class DocumentPreviewProps(
    @SerializedName("url") val url: String?,
)
