/*
 * Gson-serialized body giving a goal's account, name, category and amount, all non-null in Kotlin;
 * only endDate may be null.
 */
package com.lornedor.banking.core.banking.accounts.api.networkentities

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PostAccountGoalRequest(
    @SerializedName("accountId") val accountId: String,
    @SerializedName("name") val name: String,
    @SerializedName("category") val category: AccountGoalCategory,
    @SerializedName("amount") val amount: AmountEntity,
    @SerializedName("endDate") val endDate: String?
) : Serializable
