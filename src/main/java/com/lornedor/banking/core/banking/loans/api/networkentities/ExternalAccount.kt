/*
 * Gson wrapper that holds an optional Account under the "account" key.
 */
package com.lornedor.banking.core.banking.loans.api.networkentities

import com.google.gson.annotations.SerializedName

data class ExternalAccount(
    @SerializedName("account")
    val account: Account?
)
