/*
 * Supplies one card's display text to the low-code mapping layer. Each known field key becomes a
 * string, and any unknown key or missing value becomes an empty string, so callers never receive
 * null.
 */
package com.lornedor.banking.application.banking.cards.view

import android.content.Context
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.utils.withLtrMark
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider

class CardListDataProvider(
    private val context: Context,
    private val card: CardEntity
) : ObjectDataProvider {

    override fun getValue(key: String) = when (key) {
        "card_dashboard.products.name" -> card.name ?: ""
        "card_dashboard.products.holderName" -> card.holderName ?: ""
        "card_dashboard.cards.masked_pan" -> card.maskedPan?.let { withLtrMark(it) } ?: ""
        "cards.state" -> BankingLowcodeHelper.localizeText(card.cardState?.chipsTextKey ?: "")
        else -> ""
    }

    companion object
}
