package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Attributes of a payment as the confirmation screens show it. The amount is kept as the text the
 * user entered, so it can be shown unchanged.
 */
data class PaymentAttributes(
    @SerializedName("reference")
    var reference: String?,
    @SerializedName("account_holder")
    var accountHolder: String?,
    @SerializedName("account_number")
    var accountNumber: String?,
    @SerializedName("payee_bank_id")
    var payeeBankId: String?,
    @SerializedName("amount")
    var amount: String?,
    @SerializedName("currency")
    var currency: String?,
    @SerializedName("instant")
    var instant: Boolean,
    @SerializedName("standing_order")
    var standingOrder: Boolean,
    @SerializedName("frequency")
    var frequency: String?,
    @SerializedName("execution_date")
    var executionDate: String?,
    @SerializedName("end_date")
    var endDate: String?,
    @SerializedName("payment_type_id")
    var paymentTypeId: String?,
    @SerializedName("description")
    var description: String?
) : Serializable {

    /**
     * The receiver is the account holder the payment is made to; without one (a wallet payment), the number it goes to.
     */
    val receiverName: String?
        get() = accountHolder?.takeIf { it.isNotEmpty() } ?: accountNumber

    /**
     * Gives the payment the currency it is made in (the source account's), and "0" as the amount
     * when none was entered.
     */
    fun setDefaultValue(defaultCurrency: String) {
        currency = defaultCurrency
        if (amount.isNullOrBlank()) {
            amount = "0"
        }
    }
}
