/*
 * Defines a closed set of card analytics event names, one singleton per flow step or outcome, each
 * passing a fixed snake_case identifier to the base constructor. Callers pick an object and read
 * the identifier through getEventName. Each flow has numbered steps and a success event.
 */
package com.lornedor.banking.application.analytics

import com.lornedor.foundation.analytics.IAnalyticsEventName

/**
 * Cards analytics event types.
 */
sealed class CardsAnalyticsEvent(private val eventName: String) : IAnalyticsEventName {
    /**
     * Returns the constructor string unchanged, e.g. "lock_card_step_02" for LockCardStep02.
     */
    override fun getEventName(): String = eventName

    // Block card
    data object BlockCardStep01 : CardsAnalyticsEvent("block_card_step_01")

    /**
     * Block card has a single numbered step before its success event, while cancel, lock and
     * unlock each define two.
     */
    data object BlockCardSuccess : CardsAnalyticsEvent("block_card_success")

    // Cancel card
    data object CancelCardStep01 : CardsAnalyticsEvent("cancel_card_step_01")

    data object CancelCardStep02 : CardsAnalyticsEvent("cancel_card_step_02")

    data object CancelCardSuccess : CardsAnalyticsEvent("cancel_card_success")

    // Lock card
    data object LockCardStep01 : CardsAnalyticsEvent("lock_card_step_01")

    data object LockCardStep02 : CardsAnalyticsEvent("lock_card_step_02")

    data object LockCardSuccess : CardsAnalyticsEvent("lock_card_success")

    // Unlock card
    data object UnlockCardStep01 : CardsAnalyticsEvent("unlock_card_step_01")

    data object UnlockCardStep02 : CardsAnalyticsEvent("unlock_card_step_02")

    data object UnlockCardSuccess : CardsAnalyticsEvent("unlock_card_success")

    // Update card limits
    data object UpdateCardLimitsStep01 : CardsAnalyticsEvent("update_card_limits_step_01")

    /**
     * Like block card, updating limits has only one numbered step.
     */
    data object UpdateCardLimitsSuccess : CardsAnalyticsEvent("update_card_limits_success")
}
