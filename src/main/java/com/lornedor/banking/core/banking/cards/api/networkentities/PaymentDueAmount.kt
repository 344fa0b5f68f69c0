/*
 * Java-serializable Gson model of a value with its currency; because both default to null, a
 * no-argument constructor exists.
 */
package com.lornedor.banking.core.banking.cards.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PaymentDueAmount constructor(
    @SerializedName("value")
    var value: Double? = null,
    @SerializedName("currency")
    var currency: String? = null
) : Serializable
