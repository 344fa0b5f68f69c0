/*
 * Backs the form for editing one card limit. getValue feeds the labels for the limit's type, its
 * period with currency and its allowed range. setFieldValue checks each input against the limit's
 * minimum and maximum, then shows or clears an error on the limit_amount field. getEnteredAmount
 * reads that field again and returns the amount only when it lies within the bounds, so later
 * steps get null for any invalid entry.
 */
package com.lornedor.banking.core.banking.cards.controller

import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.cards.api.networkentities.CardBalance
import com.lornedor.banking.core.banking.cards.api.networkentities.Limit
import com.lornedor.banking.core.banking.cards.entities.LimitPeriod
import com.lornedor.banking.core.banking.cards.entities.LimitType
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.LabelScreenDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider

class CardLimitUpdateDataProvider(val limit: Limit, override val action: (Any?) -> Unit) : SBSFormScreenDataProvider(), ObjectDataProvider, ActionScreenDataProvider, LabelScreenDataProvider {

    /**
     * Exposes this instance's getValue as the form's object data provider.
     */
    override val objectDataProvider: ObjectDataProvider = this

    private fun formatBalance(personalizedAmount: CardBalance): String {
        return Amount.Builder()
            .setAmount(personalizedAmount.value)
            .setCurrency(personalizedAmount.currency)
            .build()
            .formatAmount(true)
    }

    override val labelSubtitle: String
        get() = ""

    override fun getValue(key: String): String {
        return when (key) {
            "card_dashboard.limits.type" -> LimitType.fromValue(limit.type)?.key?.let { BankingLowcodeHelper.localizeText(it) } ?: limit.type
            "card_dashboard.limits.periodWithCurrency" -> { (LimitPeriod.fromValue(limit.period)?.identifier ?: limit.period).let { period -> BankingLowcodeHelper.localizeText(period) } + " (${limit.personalizedAmount.currency})" }
            "card_dashboard.limits.maximumAmount" -> limit.let {
                val min = formatBalance(it.minimum)
                val max = formatBalance(it.maximum)
                BankingLowcodeHelper.localizeText("cards_limits_update_maximum", min, max)
            }
            else -> ""
        }
    }

    override fun setFieldValue(key: String, value: Any) {
        // The key argument is not consulted; validation always targets the limit_amount field, and
        // nothing happens if that field is absent.
        val fieldModel = getFieldModel("limit_amount") ?: return
        // Commas become dots, so decimal-comma input such as 12,5 parses as 12.5.
        val amount = value.toString().replace(',', '.')

        // validate amount input and update ui if error
        val validAmount = amount.isNotEmpty() && amount.toDoubleOrNull()?.isNaN() == false
        // Empty text, non-numeric text and NaN stop here with the generic validation message.
        if (!validAmount) {
            fieldModel.showError(BankingLowcodeHelper.localizeText("payments_details_validation_error"))
            return
        }

        // validate amount is not below the minimum
        val minAmount = amount.toDouble() < limit.minimum.value
        if (minAmount) {
            val min = formatBalance(limit.minimum)
            fieldModel.showError(BankingLowcodeHelper.localizeText("cards_limits_update_minumum_error", min))
            return
        }

        // validate amount is not above the maximum
        val maxAmount = amount.toDouble() > limit.maximum.value
        // With a minimum of 10 and a maximum of 100, an input of 150 reaches this check and shows
        // the maximum error, while 5 already stopped at the minimum check.
        if (maxAmount) {
            val max = formatBalance(limit.maximum)
            fieldModel.showError(BankingLowcodeHelper.localizeText("cards_limits_update_maximum_error", max))
            return
        }

        // hide error when the amount is valid
        fieldModel.hideError()
    }

    fun getEnteredAmount(): Double? {
        val fieldModel = getFieldModel("limit_amount")
        // A missing field gives the text null, which fails parsing and returns null.
        val amount = fieldModel?.getValue().toString().replace(',', '.')
        if (amount.isNotEmpty() && amount.toDoubleOrNull() != null) {
            // Both bounds are inclusive, matching the strict comparisons in setFieldValue.
            if (amount.toDouble() >= limit.minimum.value && amount.toDouble() <= limit.maximum.value) {
                return amount.toDouble()
            }
            return null
        }
        return null
    }

    companion object {}

}
