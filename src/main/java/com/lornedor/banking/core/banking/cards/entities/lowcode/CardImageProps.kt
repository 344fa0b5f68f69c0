/*
 * Card image props; itemTemplate stays null when "item_template" is missing.
 */
package com.lornedor.banking.core.banking.cards.entities.lowcode

import com.google.gson.annotations.SerializedName

data class CardImageProps(
    @SerializedName("item_template")
    val itemTemplate: CardImageItemTemplate?
)
