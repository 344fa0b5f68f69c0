/*
 * Maps one response data entry. Only id and attributes can be read outside; links and type stay
 * private.
 */
package com.lornedor.foundation.data.network.entity.confirmableoperations.entities

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("attributes")
    val attributes: Attributes?,

    @SerializedName("id")
    val id: String,

    @SerializedName("links")
    private val links: Links,

    @SerializedName("type")
    private val type: String
)
