/*
 * Gson-mapped counterparty name, account, postal address and bank, every field nullable and the
 * whole Serializable.
 */
package com.lornedor.banking.core.banking.activities.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * account defaults to null while bank defaults to an empty Bank(), so a Kotlin caller omitting
 * both gets a non-null bank but a null account.
 */
data class CounterPartyDetails (

    @SerializedName("name") val name: String? = null,
    @SerializedName("account") val account: Account? = null,
    @SerializedName("addressLine1") val addressLine1: String? = null,
    @SerializedName("addressLine2") val addressLine2: String? = null,
    @SerializedName("city") val city: String? = null,
    @SerializedName("zipCode") val zipCode: String? = null,
    @SerializedName("countryCode") val countryCode: String? = null,
    @SerializedName("unstructuredAddress") val unstructuredAddress: String? = null,
    @SerializedName("bank") val bank: Bank? = Bank()
):Serializable
