/*
 * Gson target for one loan payer; every field is nullable, so any missing JSON key yields null.
 */
package com.lornedor.banking.core.banking.loans.api.networkentities

import com.google.gson.annotations.SerializedName

data class Payer(
    @SerializedName("name") val name: String?,
    @SerializedName("accountId") val accountId: String?,
    @SerializedName("externalAccount") private val externalAccount: ExternalAccount?
    )
