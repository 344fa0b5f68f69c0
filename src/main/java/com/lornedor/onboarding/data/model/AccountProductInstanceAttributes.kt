/*
 * Gson model of one account product's attributes, mapping snake_case JSON keys onto properties,
 * with the available balance nested as an AmountEntity.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by reflection, so a key missing from the JSON leaves even a non-null property
 * such as bic or state null; the key product_name is read into productNameLegacy.
 */
data class AccountProductInstanceAttributes(
    @SerializedName("account_no") val accountNo: String?,
    @SerializedName("iban") val iban: String?,
    @SerializedName("available_balance") val availableBalance: AmountEntity,
    @SerializedName("bic") val bic: String,
    @SerializedName("currency") val currency: String?,
    @SerializedName("product_name") val productNameLegacy: String?,
    @SerializedName("bank_product_name") val bankProductName: String?,
    @SerializedName("customer_product_name") val customerProductName: String?,
    @SerializedName("interest_rate") val interestRate: String?,
    @SerializedName("minimum_deposit") val minimumDeposit: Int?,
    @SerializedName("cbs_identifier") val cbsIdentifier: String?,
    @SerializedName("state") val state: String
) {

    /**
     * The empty companion lets extension functions be declared on the companion and called through
     * the class name.
     */
    companion object
}
