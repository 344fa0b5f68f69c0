/*
 * Lists the physical and virtual card kinds, each carrying drawable resource ids for its active
 * image, its inactive image and its thumbnail.
 */
package com.lornedor.banking.core.banking.cards.entities

import androidx.annotation.DrawableRes
import com.lornedor.banking.R

/**
 * Data Class - represent card types
 */
enum class CardType(@DrawableRes val activeState: Int, @DrawableRes val inactiveState: Int, @DrawableRes val thumbnail: Int) {
    PHYSICAL(R.drawable.card_physical_active, R.drawable.card_physical_inactive, R.drawable.card_physical_thumbnail),
    VIRTUAL(R.drawable.card_virtual_active, R.drawable.card_virtual_inactive, R.drawable.card_virtual_thumbnail)
}
