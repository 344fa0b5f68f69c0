package com.lornedor.foundation.data.network.entity.message

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A secure message category: its id and the localization key of its name.
 */
data class Category(
    @SerializedName("id")
    val identifier: String? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("state")
    val state: String? = null
) : Serializable
