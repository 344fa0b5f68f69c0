package com.lornedor.foundation.data.network.entity.message

import com.google.gson.annotations.SerializedName

/**
 * The thread a message belongs to.
 */
data class Thread(
    @SerializedName("id")
    val id: String? = null
)
