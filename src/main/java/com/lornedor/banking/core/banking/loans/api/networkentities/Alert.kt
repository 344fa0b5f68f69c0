/*
 * Gson model of a server alert with type, code and label; action is the only field declared
 * nullable.
 */
package com.lornedor.banking.core.banking.loans.api.networkentities

import com.google.gson.annotations.SerializedName

data class Alert (
    @SerializedName("type")
    val type: String,

    @SerializedName("action")
    val action: String?,

    @SerializedName("code")
    val code: String,

    @SerializedName("label")
    val label: String
)
