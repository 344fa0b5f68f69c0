/*
 * Gson body for a partial goal update: every field defaults to null, so callers set only what
 * changes, and it carries no accountId.
 */
package com.lornedor.banking.core.banking.accounts.api.networkentities

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PutAccountGoalRequest(
    @SerializedName("name") val name: String? = null,
    @SerializedName("category") val category: AccountGoalCategory? = null,
    @SerializedName("amount") val amount: AmountEntity? = null,
    @SerializedName("endDate") val endDate: String? = null
) : Serializable
