/*
 * Gson-mapped goal category; as a data class it compares by both id and name.
 */
package com.lornedor.banking.core.banking.accounts.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AccountGoalCategory(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String?
) : Serializable
