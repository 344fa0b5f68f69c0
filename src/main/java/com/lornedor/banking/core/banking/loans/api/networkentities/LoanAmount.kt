/*
 * Gson model of a loan amount: a currency string together with a Double value.
 */
package com.lornedor.banking.core.banking.loans.api.networkentities

import com.google.gson.annotations.SerializedName

data class LoanAmount (
    @SerializedName("currency")
    val currency: String,
    @SerializedName("value")
    val value: Double
)
