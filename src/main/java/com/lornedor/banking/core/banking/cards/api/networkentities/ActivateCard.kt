/*
 * Gson model that carries the response's actionRequired string array unchanged.
 */
package com.lornedor.banking.core.banking.cards.api.networkentities

import com.google.gson.annotations.SerializedName

data class ActivateCard(
    @SerializedName("actionRequired")
    val actionRequired: List<String>
)
