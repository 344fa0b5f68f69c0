package com.lornedor.foundation.data.network.entity.sme.invite

import com.google.gson.annotations.SerializedName

/**
 * A role a team member can be given: its id, the localization key of its label and a description.
 */
data class SMERoles(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("label")
    val label: String? = null,
    @SerializedName("description")
    val description: String? = null
)
