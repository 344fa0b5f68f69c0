/*
 * Amount as a currency string and a Double value, Serializable for Java object serialization.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AmountEntity(
    @SerializedName("currency") val currency: String,
    @SerializedName("value") val value: Double
) : Serializable
