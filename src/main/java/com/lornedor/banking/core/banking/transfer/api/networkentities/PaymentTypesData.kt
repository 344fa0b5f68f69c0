/*
 * One payment-type resource, made of a required type string, an optional id and nested
 * PaymentTypesAttributes.
 */
package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PaymentTypesData(
    @SerializedName("id")
    var id: String?,

    @SerializedName("type")
    var type: String,

    @SerializedName("attributes")
    var attributes: PaymentTypesAttributes?

) : Serializable
