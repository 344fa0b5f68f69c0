/*
 * Lists human-readable action labels for card analytics as singletons, each handing its label to
 * the base constructor so getActionName can return it. Labels are grouped by flow: a starting
 * action, an optional validation step and a completed-state label. The Suppress annotation
 * silences a lint rule about the number of functions.
 */
package com.lornedor.banking.application.analytics

import com.lornedor.foundation.analytics.IAnalyticsEventAction

/**
 * Cards analytics event actions.
 */
@Suppress("TooManyFunctions")
sealed class CardsAnalyticsEventAction(private val eventAction: String) : IAnalyticsEventAction {

    // Cards
    data object Cards : CardsAnalyticsEventAction("Cards")

    // Lock card
    data object LockCard : CardsAnalyticsEventAction("Lock card")
    /**
     * Validation labels sit between the starting action and its completed state.
     */
    data object LockCardValidation : CardsAnalyticsEventAction("Lock card validation")
    data object CardLocked : CardsAnalyticsEventAction("Card locked")

    // Unlock card
    data object UnlockCard : CardsAnalyticsEventAction("Unlock card")
    data object UnlockCardValidation : CardsAnalyticsEventAction("Unlock card validation")
    data object CardUnlocked : CardsAnalyticsEventAction("Card unlocked")

    // Block card
    data object BlockCard : CardsAnalyticsEventAction("Block card")
    /**
     * Block card has no validation label, so it goes straight from BlockCard to CardBlocked.
     */
    data object CardBlocked : CardsAnalyticsEventAction("Card blocked")

    // Cancel card
    data object CancelCard : CardsAnalyticsEventAction("Cancel card")
    data object CancelCardValidation : CardsAnalyticsEventAction("Cancel card validation")
    data object CardCancelled : CardsAnalyticsEventAction("Card cancelled")

    // Card limits
    data object CardLimitsUpdate : CardsAnalyticsEventAction("Card limits update")
    /**
     * Card limits has no completed-state label.
     */
    data object UpdateLimit : CardsAnalyticsEventAction("Update limit")

    /**
     * Returns the constructor label unchanged, e.g. "Card cancelled" for CardCancelled.
     */
    override fun getActionName(): String = eventAction
}
