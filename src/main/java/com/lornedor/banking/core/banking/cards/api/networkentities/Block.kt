package com.lornedor.banking.core.banking.cards.api.networkentities

import com.google.gson.annotations.SerializedName

/**
 * The block flow of a card, with the reasons the user can choose from.
 */
data class Block(
    @SerializedName("reason")
    val reason: List<String>?
)
