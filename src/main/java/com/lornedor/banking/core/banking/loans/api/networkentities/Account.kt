/*
 * Gson model of an account reference: its id and the kind of identifier.
 */
package com.lornedor.banking.core.banking.loans.api.networkentities

import com.google.gson.annotations.SerializedName

data class Account(
    @SerializedName("id")
    val id: String,
    
    @SerializedName("idType")
    val idType: String
)
