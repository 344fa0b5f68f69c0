/*
 * Outgoing message body with a category, the text and an optional thread.
 */
package com.lornedor.foundation.data.network.entity.message

import com.google.gson.annotations.SerializedName

data class MessageRequest(
    @SerializedName("category")
    val category: CategoryRequest,

    @SerializedName("content")
    val message: String,

    @SerializedName("thread")
    val thread: ThreadRequest? = null
) {
    /**
     * This alias has no backing field, so Gson skips it and writes the JSON key content from
     * message.
     */
    val content: String
        get() = message
}
