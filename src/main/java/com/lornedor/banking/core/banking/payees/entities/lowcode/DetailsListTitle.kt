/*
 * Styling for a details list title, read from the Gson keys alignment, color and typography; any
 * string is accepted for each.
 */
package com.lornedor.banking.core.banking.payees.entities.lowcode

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DetailsListTitle(
    @SerializedName("alignment")
    val alignment: String?,
    @SerializedName("color")
    val color: String?,
    @SerializedName("typography")
    val typography: String?
): Serializable
