package com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A header title: its type ("text", "image", ...) and the text, localization key or image name it
 * shows.
 */
data class SBSTitle(
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("text")
    val text: String? = null
) : Serializable
