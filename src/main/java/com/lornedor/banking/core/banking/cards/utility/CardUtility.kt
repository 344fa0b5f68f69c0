/*
 * Filters SBS mappings for a card type and keeps their input order.
 */
package com.lornedor.banking.core.banking.cards.utility

import com.lornedor.banking.core.banking.cards.entities.CardType
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping

fun CardType.filterMappingsByCardType(mappings: List<SBSMapping>): List<SBSMapping> {
    val filteredList = mutableListOf<SBSMapping>()
    mappings.forEach {
        // Mappings with a null or empty type are kept for every card type.
        if (!it.type.isNullOrEmpty()) {
            // Compared with the lowercased constant name, so a type containing uppercase letters
            // never matches.
            if (it.type == name.lowercase()) {
                filteredList.add(it)
            }
        } else {
            filteredList.add(it)
        }
    }
    return filteredList
}
