/*
 * One payment as mapped by Gson and the item type that PaymentsDataSource pages. Besides id,
 * status, account, type and subject, it nests amount, schedule and payee objects.
 */
package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.common.entity.Amount

import java.io.Serializable

data class GetPaymentsResponse(
        @SerializedName("id") var id: String?, @SerializedName("status") var status: String?,
        @SerializedName("accountId") var accountId: String, @SerializedName("paymentType") var paymentType: String,
        @SerializedName("subject") var subject: String?, @SerializedName("amount") var amount: PaymentsAmount,
        @SerializedName("schedule") var schedule: PaymentsSchedule, @SerializedName("payee") var payee: PaymentsPayee
) : Serializable {

    /**
     * Builds an Amount from the nested value and currency, then returns the text from
     * formatAmount(true).
     */
    fun getFormattedAmount(): String {
        val builtAmount = Amount.Builder().setAmount(amount.value).setCurrency(amount.currency).build()
        return builtAmount.formatAmount(true)
    }
}
