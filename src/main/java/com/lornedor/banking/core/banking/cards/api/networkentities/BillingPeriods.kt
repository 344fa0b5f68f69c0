/*
 * Gson model for one billing period. Its dates stay unparsed strings, and every field defaults to
 * null, so a period with missing keys still builds. The class implements Serializable.
 */
package com.lornedor.banking.core.banking.cards.api.networkentities

import com.google.gson.annotations.SerializedName
import com.lornedor.banking.core.banking.cards.api.networkentities.PaymentDueAmount
import java.io.Serializable

data class BillingPeriods(
    @SerializedName("fromDate") val fromDate: String? = null,
    @SerializedName("toDate") val toDate: String? = null,
    @SerializedName("paymentDueDate") val paymentDueDate: String? = null,
    @SerializedName("paymentDueAmount") val paymentDueAmount: PaymentDueAmount? = null
) : Serializable
