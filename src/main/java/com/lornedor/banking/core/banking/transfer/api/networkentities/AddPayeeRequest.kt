package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * JSON:API body of a new or changed payee: the beneficiary sits under "data".
 */
data class AddPayeeRequest(
    @SerializedName("data")
    val jsonApi: AddPayeeRequestData
) : Serializable
