/*
 * Holds an interest rate's type and numeric value, mapped by Gson from JSON.
 */
package com.lornedor.banking.core.banking.product.termdeposit.api.networkentities

import com.google.gson.annotations.SerializedName

data class InterestRate(
    @SerializedName("type") val type: String? = null,
    @SerializedName("value") val value: Double? = null
)
