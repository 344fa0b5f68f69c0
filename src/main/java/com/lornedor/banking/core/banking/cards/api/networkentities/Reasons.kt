/*
 * Gson model that holds one required reason string in a private property.
 */
package com.lornedor.banking.core.banking.cards.api.networkentities

import com.google.gson.annotations.SerializedName

data class Reasons(
    @SerializedName("reason")
    private var reason: String
)
