/*
 * Money amount given as a currency code and a signed double value.
 */
package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PaymentsAmount(
    @SerializedName("currency")
    var currency: String,

    @SerializedName("value")
    var value: Double

) : Serializable {

    /**
     * True only below zero. Zero, -0.0 and NaN all give false.
     */
    val isNegative: Boolean
        get() = value < 0
}
