/*
 * Models one term deposit parsed by Gson from JSON, with every field nullable, and adds read-only
 * helpers for display. The relation-type string is mapped through the nested enum. That enum
 * drives the co-holder and mandate flags, which in turn decide whether holder names are returned.
 * The current balance becomes text through the private formatter, which builds an Amount and
 * yields an empty string when no value is present.
 */
package com.lornedor.banking.core.banking.product.termdeposit.api.networkentities

import com.google.gson.annotations.SerializedName
import com.lornedor.banking.core.banking.accounts.api.networkentities.AmountEntity
import com.lornedor.foundation.common.entity.Amount

data class GetTermDepositsResponse(
    @SerializedName("id") val id: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("statusReason") val statusReason: String? = null,
    @SerializedName("productId") val productId: String? = null,
    @SerializedName("productName") val productName: String? = null,
    @SerializedName("customerProductName") val customerProductName: String? = null,
    @SerializedName("startDate") val startDate: String? = null,
    @SerializedName("endDate") val endDate: String? = null,
    @SerializedName("duration") val duration: String? = null,
    @SerializedName("capitalAmount") private val capitalAmount: AmountEntity? = null,
    @SerializedName("interestRate") val interestRate: InterestRate? = InterestRate(),
    @SerializedName("annualEffectiveRate") val annualEffectiveRate: Double? = null,
    @SerializedName("currentBalance") val currentBalance: AmountEntity? = null,
    @SerializedName("holderNames") val holderNames: List<String>? = null,
    @SerializedName("relationType") val relationType: String? = null,
    @SerializedName("alerts") val alerts: List<Alerts>? = null
) {
    /**
     * Exposes only the currency of the private capital amount; it is null when the capital amount
     * or its currency is absent.
     */
    val capitalAmountCurrency: String? get() = capitalAmount?.currency

    enum class RelationType(val value: String) {
        HOLDER("HOLDER"),
        CO_HOLDER("CO_HOLDER"),
        MANDATE("MANDATE"),
        UNKNOWN("UNKNOWN");
        companion object {
            fun fromValue(inputType: String?): RelationType {
                // Matching ignores case, so "co_holder" gives CO_HOLDER, and null or any unmatched
                // string falls back to UNKNOWN instead of throwing.
                return entries.firstOrNull { it.value.equals(inputType, true) } ?: UNKNOWN
            }
        }
    }

    /**
     * Formats the current balance by combining currency and amount values.
     * @return The formatted currency string, or an empty string if the amount is missing.
     */
    fun getFormattedCurrentBalance(): String =
        formatAmount(currentBalance?.currency, currentBalance?.value)

    val isCoHolder: Boolean
        get() = RelationType.fromValue(relationType) == RelationType.CO_HOLDER

    val isMandate: Boolean
        get() = RelationType.fromValue(relationType) == RelationType.MANDATE

    /** Returns a comma-separated string of holder names for a co-holder or mandate relation, otherwise null. */
    fun getHolderNamesText(): String? {
        // Holder names are returned only for co-holder or mandate relations, so HOLDER or UNKNOWN
        // gets null even when names exist, while an empty list joins to an empty string.
        return if (isCoHolder || isMandate) {
            holderNames?.joinToString(", ")
        } else {
            null
        }
    }

    /**
     * Formats an amount in its currency, or returns an empty string when there is no amount.
     */
    private fun formatAmount(currency: String?, amountValue: Double?): String {
        return amountValue?.let {
            Amount.Builder().apply {
                setAmount(it)
                // The currency is optional, and setCurrency is skipped when it is null.
                currency?.let { cur -> setCurrency(cur) }
            }.build().formatAmount(true)
        } ?: ""
    }
}
