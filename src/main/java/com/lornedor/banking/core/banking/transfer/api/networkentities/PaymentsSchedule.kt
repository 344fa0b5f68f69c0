/*
 * Gson-mapped payment schedule whose adjustment, frequency and execution dates are kept as raw
 * strings, with no parsing or date checking here.
 */
package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter defaults to null, so Kotlin also emits a no-arg constructor, and a JSON key
 * missing from the payload leaves its field null.
 */
data class PaymentsSchedule(
        @SerializedName("dateAdjustment")
        val dateAdjustment: String? = null,

        @SerializedName("frequency")
        val frequency: String? = null,

        @SerializedName("firstExecutionDate")
        val firstExecutionDate: String? = null,

        @SerializedName("lastExecutionDate")
        val lastExecutionDate: String? = null,

        @SerializedName("nextExecutionDate")
        val nextExecutionDate: String? = null
): Serializable
