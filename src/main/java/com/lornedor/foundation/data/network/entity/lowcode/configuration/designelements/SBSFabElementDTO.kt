package com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Describes fab element dto to apply on the screen
 * @param icon - fab icon reference
 * @param action - reference to action that will be executed on fab tap
 * @param borderRadius - border radius of fab
 */
data class SBSFabElementDTO(
    @SerializedName("icon")
    val icon: String,
    @SerializedName("action")
    val action: String,
    @SerializedName("border_radius")
    val borderRadius: Int,
): Serializable
