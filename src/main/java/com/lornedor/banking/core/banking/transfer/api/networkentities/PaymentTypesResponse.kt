/*
 * Top-level payment types reply holding a nullable list of PaymentTypesData entries.
 */
package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PaymentTypesResponse(
    @SerializedName("data")
    var data: List<PaymentTypesData>?
) : Serializable
