/*
 * Payment details reply that pairs the main data object with an included list. Both default to
 * fresh empty instances when constructed without arguments.
 */
package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PaymentsDetailsResponse(
    @SerializedName("data")
    var data: PaymentsDetailsResponseData? = PaymentsDetailsResponseData(),
    @SerializedName("included")
    var included: ArrayList<Included> = arrayListOf()
) : Serializable
