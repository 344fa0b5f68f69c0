/*
 * Request body for payment details, with an optional id, a required type and an attributes map of
 * string keys to arbitrary values.
 */
package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PaymentsDetailsRequestData(
    @SerializedName("id")
    val id: String? = null,

    @SerializedName("type")
    val type: String,

    @SerializedName("attributes")
    val attributes: HashMap<String, Any>

) : Serializable
