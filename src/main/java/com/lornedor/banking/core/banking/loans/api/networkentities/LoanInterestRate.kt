package com.lornedor.banking.core.banking.loans.api.networkentities

import com.google.gson.annotations.SerializedName

/**
 * Both fields are nullable, so a rate may arrive without its type or value.
 */
data class LoanInterestRate(
    @SerializedName("type")
    val type: String?, // Shows the type of the rate.

    @SerializedName("value")
    val value: Double?
)
