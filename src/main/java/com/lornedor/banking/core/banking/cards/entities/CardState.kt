package com.lornedor.banking.core.banking.cards.entities

import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE

/**
 *  Enum data class representing the different states a card can be in
 *   @property type Int value which sets visibility of [OverlayView]
 *   @property icon String value which sets [BottomSheetIcon]
 *   @property panelInfoTextKey String value which sets [InfoPanel] text
 *   @property chipsVisibility Int value which sets visibility of [StatusChip]
 *   @property chipsTextKey String value which sets [StatusChip] text
 */
enum class CardState(val type: Int, val icon: String?, val chipsVisibility: Int = GONE, val chipsTextKey: String? = null, val panelInfoTextKey: String? = null) {
    /**
     * Card has not been ordered yet
     */
    NOT_ORDERED_YET(type = INVISIBLE, icon = null),
    /**
     * Card has been ordered, and it is in pending state
     */
    PENDING(type = VISIBLE , icon = "information", chipsVisibility = VISIBLE, chipsTextKey = "cards_state_ordered"),
    /**
     * Same overlay, icon and chip text as PENDING, so the two differ only by identity. CANCELLED
     * is visible but has no icon or chip. NOT_ORDERED_YET and ACTIVE keep the overlay INVISIBLE,
     * and chips default to GONE. type and chipsVisibility take android.view.View visibility
     * constants, so only VISIBLE, INVISIBLE or GONE belong there.
     */
    ORDERED(type = VISIBLE , icon = "information", chipsVisibility = VISIBLE, chipsTextKey = "cards_state_ordered"),
    /**
     * Card has been ordered and activated, and is ready for use
     */
    ACTIVE(type = INVISIBLE, icon = null, chipsVisibility = GONE),
    /**
     * Card is temporarily locked
     */
    LOCK(type = VISIBLE, icon = "information", chipsVisibility = VISIBLE, chipsTextKey = "cards_state_locked", panelInfoTextKey = "cards_state_locked_info_panel"),
    /**
     * Card is temporarily suspended
     */
    SUSPENDED(type = VISIBLE, icon = "information", chipsVisibility = VISIBLE, chipsTextKey = "cards_state_suspended", panelInfoTextKey = "cards_state_suspended_info_panel"),
    /**
     * Card has been canceled
     */
    CANCELLED(type = VISIBLE, icon = null, ),
    /**
     * Card has been blocked
     */
    BLOCKED(type = VISIBLE, icon = "information", chipsVisibility = VISIBLE, chipsTextKey = "cards_state_blocked", panelInfoTextKey = "card_state_blocked_info_panel"),
    /**
     * Card has expired
     */
    EXPIRED(type = VISIBLE, icon = "information", chipsVisibility = VISIBLE, chipsTextKey ="cards_state_expired", panelInfoTextKey = "cards_state_expired_info_panel")
}
