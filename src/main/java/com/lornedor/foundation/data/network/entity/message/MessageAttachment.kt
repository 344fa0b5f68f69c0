package com.lornedor.foundation.data.network.entity.message

import com.google.gson.annotations.SerializedName

/**
 * An attachment's content as the attachment endpoint returns it: the file name, its MIME type and
 * the Base64 encoded bytes.
 */
data class MessageAttachment(
    @SerializedName("id")
    val id: String? = null,

    @SerializedName("fileName")
    val filename: String? = null,

    @SerializedName("contentType")
    val contentType: String? = null,

    @SerializedName("content")
    val content: String? = null
)
