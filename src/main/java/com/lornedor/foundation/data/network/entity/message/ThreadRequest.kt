package com.lornedor.foundation.data.network.entity.message

import com.google.gson.annotations.SerializedName

/**
 * The thread a reply is sent in.
 */
data class ThreadRequest(
    @SerializedName("id")
    val identifier: String?
) {
    val id: String?
        get() = identifier
}
