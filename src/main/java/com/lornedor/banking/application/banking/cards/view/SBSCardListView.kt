/*
 * A RecyclerView that lays out card rows vertically. Each call to bindCards installs a fresh
 * layout manager and adapter, replacing the whole list and its mapping.
 */
package com.lornedor.banking.application.banking.cards.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.banking.core.banking.cards.entities.CardCategory
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO

internal class SBSCardListView(context: Context) : RecyclerView(context) {
    fun bindCards(
        cardListDto: SBSDesignElementDTO,
        listCards: List<CardEntity>,
        category: CardCategory,
        listener: (CardEntity) -> Unit
    ) {
        // Nested scrolling is turned off so the list moves with its scrolling parent instead of
        // scrolling on its own.
        isNestedScrollingEnabled = false
        layoutManager = LinearLayoutManager(context)
        adapter = SBSCardListAdapter(context, cardListDto, listCards, category, listener)
    }
}
