/*
 * Gson-mapped name/value pair; Attributes.findPairedValue matches an identifier against either
 * field and returns the other.
 */
package com.lornedor.banking.core.banking.payment.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SelectionValue(
    @SerializedName("name")
    var name: String?,
    @SerializedName("value")
    var value: String?
) : Serializable
