package com.lornedor.banking.core.banking.cards.controller

import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.lowcode.custom.extensibility.EntitiesScreenDetailsProvider
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.banking.core.banking.cards.entities.CardState
import com.lornedor.banking.core.banking.cards.entities.CardType
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.FilterableListDataProvider
import com.lornedor.foundation.lowcode.controller.ActionCallback
import com.lornedor.foundation.lowcode.controller.MenuDataProvider
import com.lornedor.foundation.lowcode.controller.MenuItem
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail

class CardDetailsDataProvider(
    internal val cardEntity: CardEntity,
    private val itemClick: (Any?) -> Unit,
    private val deferredRowClick: (Any?, Any?) -> Unit,
    val onChipsClicked: (Any?) -> Unit,
    override val action: (Any?) -> Unit
) : MenuDataProvider,
    ActionScreenDataProvider,
    FilterableListDataProvider,
    RowDetailDataProvider,
    ScreenDetailsProvider {

    /**
     * Menu id added in place of cards_lost_menu for virtual cards. Only items carrying exactly
     * this identifier pass the filters below.
     */
    private val compromisedMenuKey = "cards_compromised_menu"

    /**
     * Lazy, so one CardImageDataProvider is built on first use and shared by imageProvider and
     * cardImageProvider.
     */
    private val cardImageLazy by lazy { CardImageDataProvider(cardEntity) }
    val imageProvider: ObjectDataProvider get() = cardImageLazy

    /**
     * Computed on every read, with a new EntitiesScreenDetailsProvider each time.
     */
    override val details: Map<String, Any>
        get() = EntitiesScreenDetailsProvider(cardEntity = cardEntity).details

    override fun isMenuEnabled(): Boolean {
        return true
    }

    override val isFiltering: Boolean
        get() = true

    override fun getMenuItems(): List<MenuItem>? {
        return null
    }

    /**
     * Builds list of **filtered** menu entry ids given card state and card type
     *
     * Business logic rules:
     *
     * - Lost card menu entry is replaced by the compromised menu entry when the card is virtual
     * - Update PIN menu entry is present only when state is active, locked, ordered and pending
     * - Linked account menu entry is always added
     *
     */
    private fun buildVisibleMenuIds(): List<String> {
        // Callers only test membership, so the order of this list does not change the result. With
        // null or empty flows, only the linked account id is returned.
        return ArrayList<String>().apply {
            // Copy over all filtered entries from flows
            cardEntity.flows?.forEach {
                // Flows without an identifier are skipped and can never be shown.
                val identifier = it.flow.identifier ?: return@forEach
                // remove update pin flow when state not in [active, locked, ordered, pending]
                if (identifier == "cards_update_pin_menu" &&
                    cardEntity.cardState !in listOf(CardState.ACTIVE, CardState.LOCK, CardState.ORDERED, CardState.PENDING)
                ) {
                    return@forEach
                }
                // replace lost flow with the compromised one when card is virtual
                if (identifier == "cards_lost_menu" && cardEntity.cardType == CardType.VIRTUAL) {
                    // cards_lost_menu itself is not added here, so the lost entry is hidden for
                    // virtual cards and the compromised one shown instead.
                    add(compromisedMenuKey)
                    return@forEach
                }
                add(identifier)
            }

            // add the linked account menu entry
            add("cards_linked_account_menu")
        }
    }

    /**
     * Every item must be an SBSNavigationElementDTO, or the cast throws ClassCastException. Ids
     * are rebuilt on each call, so the result follows the card's current state and type.
     */
    override fun filterMenuItems(items: List<MenuItem>): List<MenuItem> {
        val filteredIds = buildVisibleMenuIds()
        return items.filter { item ->
            val menuItem = item as SBSNavigationElementDTO
            filteredIds.contains(menuItem.identifier)
        }
    }

    /**
     * Given a list of table designs return a list holding the row detail
     * built for the card's first billing period, or null when there is none.
     */
    override fun createRowDetails(tableDesigns: List<SBSMapping>): ArrayList<RowDetail>? {
        // Returns a list of exactly one element, or null rather than an empty list when no row can
        // be built.
        return buildRowDetail(tableDesigns)?.let { arrayListOf(it) }
    }

    /**
     * Filters out menu entries represented by [SBSDesignElementDTO] based on the visible menu ids
     *
     * @return a filtered list of [SBSDesignElementDTO] based on the current [CardDetailsDataProvider] context
     *
     */
    override fun <T> applyFilter(entries: List<T>): List<T> {
        // Same rule as filterMenuItems, but every entry must be an SBSDesignElementDTO.
        val filteredIds = buildVisibleMenuIds()
        return entries.filter { entry ->
            val node = entry as SBSDesignElementDTO
            filteredIds.contains(node.identifier)
        }
    }

    override val onItemTapped: (RowDetail, Int) -> Unit = { row, position -> deferredRowClick(row, position) }

    override fun getMenuAction(): ActionCallback = itemClick

    private fun buildRowDetail(tableDesigns: List<SBSMapping>?): RowDetail? {
        // Only the first billing period is used. With null or empty periods, no row is shown.
        val img = cardEntity.billingPeriods
            ?.firstOrNull()
            ?: return null // Stop here and don't show the view

        // The row is also dropped when that period has no payment due amount.
        img.paymentDueAmount ?: return null

        val mapping = tableDesigns?.firstOrNull()
        return RowDetail().apply {
            // fields[0] is a localization key for the footer. fields[1] is a key for the image
            // provider, e.g. "cards.paymentDueAmount" gives the label followed by the due amount.
            // With no mapping, an empty key is used, and getValue returns "" for unknown keys.
            footer = BankingLowcodeHelper.localizeText(mapping?.fields?.get(0)?.value ?: "")
            unit = cardImageProvider.getValue(mapping?.fields?.get(1)?.value ?: "")
        }
    }


    private val cardImageProvider: ObjectDataProvider
        get() = cardImageLazy
}
