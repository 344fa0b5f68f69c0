/*
 * One transaction filter entry: its shown text and an action string, both required.
 */
package com.lornedor.banking.core.banking.accounts.entities.lowcode

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TransactionFilter(
        @SerializedName("text")
        val text: String,
        @SerializedName("action")
        val action: String): Serializable
