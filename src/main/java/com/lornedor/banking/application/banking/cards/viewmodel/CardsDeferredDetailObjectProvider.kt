/*
 * Resolves screen placeholder keys into display strings from a list of billing periods, reading
 * index 0 as the current period and index 1 as the previous one. Dates arrive as yyyy-MM-dd and
 * are shown as dd MMM yy. Amounts are formatted with their currency when one is present. Missing
 * periods or fields become empty strings, and an unknown key is returned as is, so plain text
 * passes straight through.
 */
package com.lornedor.banking.application.banking.cards.viewmodel

import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.cards.api.networkentities.BillingPeriods
import com.lornedor.banking.core.banking.cards.api.networkentities.PaymentDueAmount
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.common.entity.SBSFoundationDate
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider

class CardsDeferredDetailObjectProvider(
    private val billingPeriods: List<BillingPeriods>
) : ObjectDataProvider {

    override fun getValue(key: String): String {
        return when (key) {
            // A missing first period yields just " - ", since both dates format to empty strings.
            KEY_CURRENT_PERIOD_DATE -> {
                "${billingPeriods.firstOrNull()?.fromDate.formatDate()} - ${billingPeriods.firstOrNull()?.toDate.formatDate()}"
            }
            KEY_CURRENT_PERIOD_AMOUNT -> {
                billingPeriods.firstOrNull()?.paymentDueAmount.formatAmount()
            }
            KEY_PREVIOUS_PERIOD_DATE -> {
                "${billingPeriods.getOrNull(1)?.fromDate.formatDate()} - ${billingPeriods.getOrNull(1)?.toDate.formatDate()}"
            }
            // The localised alert prefix is joined directly to the formatted due date, with no
            // separator added here.
            KEY_UPCOMING_PERIOD_DATE -> {
                BankingLowcodeHelper.localizeText("card_deferred_upcoming_payment_alert") +
                        billingPeriods.getOrNull(1)?.paymentDueDate.formatDate()
            }
            KEY_PREVIOUS_PERIOD_AMOUNT -> {
                billingPeriods.getOrNull(1)?.paymentDueAmount.formatAmount()
            }
            else -> key
        }
    }

    /**
     * A null amount gives an empty string. A null currency leaves the builder's currency unset.
     */
    private fun Double?.formatAmount(currency: String?): String {
        if (this != null) {
            val builder = Amount.Builder()
            builder.setAmount(this)
            currency?.let { builder.setCurrency(it) }
            return builder.build().formatAmount(true)
        }
        return ""
    }
    private fun PaymentDueAmount?.formatAmount(): String {
        return this?.value.formatAmount(this?.currency)
    }

    /**
     * Null or empty input returns an empty string without calling the converter.
     */
    private fun String?.formatDate(): String {
        if (this != null && isNotEmpty()) {
            return SBSFoundationDate().convertDateFormat(
                this,
                DATE_FORMAT_API,
                DATE_FORMAT_DISPLAY
            )
        }
        return ""
    }

    companion object {
        const val DATE_FORMAT_API = "yyyy-MM-dd"
        const val DATE_FORMAT_DISPLAY = "dd MMM yy"

        const val KEY_CURRENT_PERIOD_DATE = "cards.current_period_date"
        const val KEY_CURRENT_PERIOD_AMOUNT = "cards.current_period_amount"
        const val KEY_PREVIOUS_PERIOD_DATE = "cards.previous_period_date"
        const val KEY_UPCOMING_PERIOD_DATE = "cards.upcoming_period_date"
        const val KEY_PREVIOUS_PERIOD_AMOUNT = "cards.previous_period_amount"
    }
}
