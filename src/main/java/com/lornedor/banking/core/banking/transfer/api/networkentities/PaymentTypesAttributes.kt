/*
 * Holds the attributes of one payment type as mapped from JSON by Gson. Every field is optional
 * except redemptionExecutionInDays, which defaults to 0. The only logic decides whether the type
 * opens the manage payments flow.
 */
package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PaymentTypesAttributes(
    @SerializedName("identifier")
    val identifier: String? = null,

    @SerializedName("label")
    val label: String? = null,

    @SerializedName("description")
    val description: String? = null,

    @SerializedName("icon")
    val icon: String? = null,

    @SerializedName("network_currency")
    val networkCurrency: String? = null,

    @SerializedName("code")
    val code: String? = null,

    @SerializedName("category")
    val category: String? = null,

    @SerializedName("frequencies")
    val frequencies: List<String>? = null,

    @SerializedName("standing_orders")
    val supportStandingOrder: Boolean? = null,

    @SerializedName("bank_account_type")
    val bankAccountType: String? = null,

    @SerializedName("payee_bank_type")
    val payeeBankType: String? = null,

    @SerializedName("default")
    val default: String? = null,

    @SerializedName("so_latest_first_execution_in_days")
    val standingOrderLatestFirstExecutionInDays: Int? = null,

    @SerializedName("scheduled_transfers")
    val isSupportingScheduledTransfers: Boolean? = null,

    @SerializedName("st_latest_execution_in_days")
    val scheduledTransferLatestExecutionInDays: Int? = null,

    @SerializedName("redemption_execution_in_days")
    val redemptionExecutionInDays: Int = 0,

    @SerializedName("flows")
    val flows: List<Flows>? = null

) : Serializable {

    fun hasManagePaymentsFlow(): Boolean {
        // Only the first entry in flows is checked, and its label must equal manage_payments_flows
        // ignoring case. Null flows, an empty list or a null label give null, which the else
        // branch turns into false.
        return when (flows?.firstOrNull()?.label?.equals("manage_payments_flows", ignoreCase = true)) {
            true -> {
                // A matching flow still gives false when category is Internal_transfer in any
                // letter case. A null category counts as not internal, so a MANAGE_PAYMENTS_FLOWS
                // label with no category returns true.
                return !(category?.equals("Internal_transfer", true) ?: false)
            }
            else -> false
        }
    }
}
