package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The bank holding the payee's account, as a future payment reports it.
 */
data class PayeeBank(
    @SerializedName("name")
    var name: String? = null,

    @SerializedName("bic")
    var bic: String? = null
) : Serializable
