/*
 * Turns display keys for a card's image view into strings read from one CardEntity. getValue maps
 * each known key to an entity field or a derived label. A null field or an unknown key yields an
 * empty string, so callers never get null. The payment-due text is rebuilt from the first billing
 * period on every read.
 */
package com.lornedor.banking.core.banking.cards.controller

import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.utils.withLtrMark
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider

class CardImageDataProvider(private val cardEntity: CardEntity) : ObjectDataProvider {

    override fun getValue(key: String): String {
        return when (key) {
            "cards.product.name" -> cardEntity.name ?: ""
            "card_dashboard.cards.holder_name" -> cardEntity.holderName ?: ""
            "card_dashboard.cards.masked_pan" -> cardEntity.maskedPan?.let { withLtrMark(it) } ?: ""
            "cards.paymentDueAmount" -> paymentDueLabel
            "card_dashboard.products.image_url" -> cardEntity.imageUrl ?: ""
            else -> ""
        }
    }

    /**
     * Returns an empty string when amount is null; currency is set only when present, so a missing
     * currency still gives a formatted amount.
     */
    private fun formatAmount(currency: String?, amount: Double?): String {
        if (amount == null) {
            return ""
        }
        val builder = Amount.Builder()
        builder.setAmount(amount)
        if (currency != null) {
            builder.setCurrency(currency)
        }
        return builder.build().formatAmount(true)
    }

    /**
     * With no first billing period or due amount, the result is the localized label followed by a
     * space and nothing else.
     */
    private val paymentDueLabel: String
        get() {
            val label = BankingLowcodeHelper.localizeText("current_period_label")
            val currency = cardEntity.billingPeriods?.firstOrNull()?.paymentDueAmount?.currency
            val amount = cardEntity.billingPeriods?.firstOrNull()?.paymentDueAmount?.value
            return "$label ${formatAmount(currency, amount)}"
        }
}
