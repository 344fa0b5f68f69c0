/*
 * Supplies display strings for a card limit screen and groups the card's limits. The mutable limit
 * property chooses which limit getValue describes, so it must be set before lookups. While it is
 * null, every key returns an empty string. Type and period are localized through their enum
 * lookups and fall back to the raw values when no enum entry matches.
 */
package com.lornedor.banking.core.banking.cards.controller

import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.cards.api.networkentities.CardBalance
import com.lornedor.banking.core.banking.cards.api.networkentities.Limit
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.banking.core.banking.cards.entities.Flow
import com.lornedor.banking.core.banking.cards.entities.LimitPeriod
import com.lornedor.banking.core.banking.cards.entities.LimitType
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class CardLimitDataProvider(
        private val cardEntity: CardEntity,
        val action: (Any?) -> Unit,
        var limit: Limit? = null
) : ViewModelFactory.ScreenDataProvider, ObjectDataProvider {

    override fun getValue(key: String): String {
        val limit = limit ?: return ""
        return when (key) {
            "card_dashboard.limits.type" -> LimitType.fromValue(limit.type)?.key?.let { BankingLowcodeHelper.localizeText(it) } ?: limit.type
            "card_dashboard.limits.period" -> LimitPeriod.fromValue(limit.period)?.identifier?.let { BankingLowcodeHelper.localizeText(it) } ?: limit.period
            "card_dashboard.limits.personalizedAmount" -> formatBalance(limit.personalizedAmount)
            "card_dashboard.limits.utilisedAmount" -> {

                // Periods without an outstanding identifier use the generic spent-period text key.
                val key = LimitPeriod.fromValue(limit.period)?.outstandingIdentifier
                        ?: "cards_limits_spent_period"

                // The formatted utilized amount, or an empty string, fills the localized template.
                val amount = limit.utilizedAmount?.let { amount -> formatBalance(amount) } ?: ""
                BankingLowcodeHelper.localizeText(key, amount)
            }
            else -> ""
        }
    }

    /**
     * Formats using the balance's own currency.
     */
    private fun formatBalance(personalizedAmount: CardBalance): String {
        return Amount.Builder()
                .setAmount(personalizedAmount.value)
                .setCurrency(personalizedAmount.currency)
                .build()
                .formatAmount(true)
    }

    /**
     * Returns null when there are no flows, no LIMITS flow, or its data is not a list; otherwise
     * returns the limits keyed by their period.
     */
    fun groupLimitsByName(): Map<String, List<Limit>>? {
        return cardEntity.flows?.find { it.flow == Flow.LIMITS }?.let {
            val limits = it.data as? List<Limit>
            limits?.groupBy { item -> item.period }
        }
    }
}
