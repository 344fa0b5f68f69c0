/*
 * Groups the transactions of one response into upcoming, booked and reserved lists, and any list
 * is null when its key is absent.
 */
package com.lornedor.banking.core.banking.activities.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TransactionsList(
    @SerializedName("upcoming") val upcoming: List<TransactionDto>?,
    @SerializedName("booked") val booked: List<TransactionDto>?,
    @SerializedName("reserved") val reserved: List<TransactionDto>?
) : Serializable
