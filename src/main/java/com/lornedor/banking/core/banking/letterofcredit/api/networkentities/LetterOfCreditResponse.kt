/*
 * Holds one authorization as parsed by Gson from the authorizations response, and adds a formatted
 * used amount plus a feature check for display logic. Every field is nullable and mutable, since
 * Gson fills them after construction. equals and hashCode are written by hand over all nine
 * serialized fields, so two parsed objects with the same values compare equal and can serve as map
 * keys or in list diffs.
 */
package com.lornedor.banking.core.banking.letterofcredit.api.networkentities

import com.google.gson.annotations.SerializedName
import com.lornedor.banking.core.banking.accounts.api.networkentities.AmountEntity
import com.lornedor.foundation.common.entity.Amount

class LetterOfCreditResponse {

    @SerializedName("contractReference")
    var contractReference: String? = null
    @SerializedName("currency")
    var currency: String? = null
    @SerializedName("level")
    var level: String? = null
    @SerializedName("partnerIdentifier")
    var partnerIdentifier: String? = null
    @SerializedName("productCode")
    var productCode: String? = null
    @SerializedName("productName")
    var productName: String? = null
    @SerializedName("productType")
    var productType: String? = null
    @SerializedName("usedAmount")
    var usedAmount: AmountEntity? = null
    @SerializedName("allowedProductFeatures")
    var allowedProductFeatures: List<String>? = null

    /**
     * Returns "" when amountValue is null; otherwise builds an Amount, setting the currency only
     * when one is given, and formats it with formatAmount(true).
     */
    private fun formatUsedAmount(currency: String?, amountValue: Double?): String {
        return if (amountValue != null) {
            val value: Double = amountValue.toDouble()
            val builder: Amount.Builder = Amount.Builder()
            builder.setAmount(value)
            currency?.let { builder.setCurrency(it) }
            builder.build().formatAmount(true)
        } else {
            ""
        }
    }

    /**
     * Recomputed on every read; it takes the currency from usedAmount, not from the top-level
     * currency field.
     */
    val formattedUsedAmount: String
        get() = formatUsedAmount(usedAmount?.currency, usedAmount?.value)

    /**
     * Compares all nine serialized fields; usedAmount and the list use their own equals, so list
     * order matters.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is LetterOfCreditResponse) return false

        if (contractReference != other.contractReference) return false
        if (currency != other.currency) return false
        if (level != other.level) return false
        if (partnerIdentifier != other.partnerIdentifier) return false
        if (productCode != other.productCode) return false
        if (productName != other.productName) return false
        if (productType != other.productType) return false
        if (usedAmount != other.usedAmount) return false
        if (allowedProductFeatures != other.allowedProductFeatures) return false

        return true
    }

    fun hasAllowedProductFeature(feature: String): Boolean {
        // A null feature list counts as having no features, so the result is false.
        return allowedProductFeatures?.contains(feature) ?: false
    }

    /**
     * Combines the same fields as equals with the usual 31 multiplier, null counting as 0, so
     * equal objects hash equally; an object with every field null hashes to 0.
     */
    override fun hashCode(): Int {
        var result = contractReference?.hashCode() ?: 0
        result = 31 * result + (currency?.hashCode() ?: 0)
        result = 31 * result + (level?.hashCode() ?: 0)
        result = 31 * result + (partnerIdentifier?.hashCode() ?: 0)
        result = 31 * result + (productCode?.hashCode() ?: 0)
        result = 31 * result + (productName?.hashCode() ?: 0)
        result = 31 * result + (productType?.hashCode() ?: 0)
        result = 31 * result + (usedAmount?.hashCode() ?: 0)
        result = 31 * result + (allowedProductFeatures?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists every serialized field; formattedUsedAmount is left out.
     */
    override fun toString(): String {
        return "LetterOfCreditResponse(contractReference=$contractReference, currency=$currency, level=$level, partnerIdentifier=$partnerIdentifier, productCode=$productCode, productName=$productName, productType=$productType, usedAmount=$usedAmount, allowedProductFeatures=$allowedProductFeatures)"
    }
}
