/*
 * Turns a list of card categories, each with cards grouped by account and a flag saying whether
 * more cards exist, into tab data for a card-list screen. The constructor resolves the Default
 * category's cards as the initial selection and reports its flag through tabItemSelectionCallback.
 * Selecting a tab looks up that category, publishes its cards through cardsListObserver and
 * reports its flag again. getTabs builds the tabs that drive those selections.
 */
package com.lornedor.banking.application.banking.cards.viewmodel

import com.lornedor.banking.core.banking.cards.entities.CardEntity

import com.lornedor.banking.core.banking.accounts.api.networkentities.Account

import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.cards.entities.CardCategory
import com.lornedor.components.atoms.SBSTabLayout
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.TabsDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class CardsListScreenDataProvider(

    val listOfCardsEntities: List<Triple<CardCategory, Map<Account, List<CardEntity>>, Boolean>>,

    val cardSelectionCallback: (CardEntity) -> Unit,

    val tabItemSelectionCallback: (hasMoreCards: Boolean) -> Unit,

    override val action: (Any?) -> Unit,

    val cardsListObserver: MutableLiveData<Pair<CardCategory, Map<Account, List<CardEntity>>?>>? = MutableLiveData()

): ViewModelFactory.ScreenDataProvider, TabsDataProvider, ActionScreenDataProvider {

    /**
     * Holds the Default category's accounts; if no Default entry exists, the map is empty. The
     * constructor does not send this value to cardsListObserver.
     */
    val defaultSelection: Pair<CardCategory, Map<Account, List<CardEntity>>>

    private val tabAction: (SBSTabLayout.SBSTab) -> Unit

    init {
        // Runs during construction, before defaultSelection is assigned. It passes false when the
        // list has no Default entry.
        tabItemSelectionCallback(listOfCardsEntities.firstOrNull { it.first == CardCategory.Default }?.third ?: false)

        val entity = listOfCardsEntities.firstOrNull { it.first == CardCategory.Default }?.second
        defaultSelection = Pair(CardCategory.Default, entity ?: emptyMap())

        // A tab whose tag is not a CardCategory is ignored. A category missing from the list
        // publishes an empty map and reports false.
        tabAction = {
            (it.tag as? CardCategory)?.let { category ->
                val item = listOfCardsEntities.firstOrNull { it.first == category }
                // If the observer is null, only the callback below fires.
                cardsListObserver?.value = Pair(category, item?.second ?: emptyMap())
                tabItemSelectionCallback(item?.third ?: false)
            }
        }
    }

    override fun getTabSelectionListener(): (SBSTabLayout.SBSTab) -> Unit {
        return tabAction
    }

    // One tab per non-default category that holds at least one card
    override fun getTabs(): List<SBSTabLayout.SBSTab> {
        val tabs = mutableListOf<SBSTabLayout.SBSTab>()
        // Tabs follow the order of listOfCardsEntities.
        listOfCardsEntities.forEach { card ->
            if (card.first == CardCategory.Default) {
                return@forEach
            }

            // A category whose accounts all have empty card lists gets no tab.
            if (card.second.isNotEmpty()) {
                var anyCardDisplayed = false
                for (entry in card.second.entries) {
                    if (entry.value.isNotEmpty()) {
                        anyCardDisplayed = true
                        break
                    }
                }

                if (anyCardDisplayed) {
                    tabs.add(SBSTabLayout.SBSTab(
                        BankingLowcodeHelper.localizeText(card.first.labelKey ?: ""),
                        tag = card.first))
                }

            }

        }
        return tabs
    }
}
