/*
 * Gson maps each JSON data entry here: an id, a type string and optional nested attributes, all
 * Serializable.
 */
package com.lornedor.banking.core.banking.payment.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AttributesData(
    @SerializedName("id")
    var id: String?,
    @SerializedName("type")
    var type: String,
    @SerializedName("attributes")
    var attributes: Attributes?
) : Serializable
