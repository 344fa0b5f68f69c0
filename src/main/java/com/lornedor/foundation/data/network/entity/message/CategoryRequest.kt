package com.lornedor.foundation.data.network.entity.message

import com.google.gson.annotations.SerializedName

/**
 * The category a new message is sent in.
 */
data class CategoryRequest(
    @SerializedName("id")
    val identifier: String
) {
    val id: String
        get() = identifier
}
