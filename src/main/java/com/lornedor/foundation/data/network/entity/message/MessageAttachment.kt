package com.lornedor.foundation.data.network.entity.message

import com.google.gson.annotations.SerializedName

/**
 * The attachment content endpoint's answer: the URL the attachment is then downloaded from.
 */
data class MessageAttachment(
    @SerializedName("url")
    val url: String? = null
)
