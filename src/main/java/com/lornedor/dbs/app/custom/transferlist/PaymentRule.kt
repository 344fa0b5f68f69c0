/*
 * Gson model pairing a payment code with a showDescription flag read from JSON.
 */
package com.lornedor.dbs.app.custom.transferlist

import com.google.gson.annotations.SerializedName

data class PaymentRule(
    @SerializedName("code")
    var code: String,
    @SerializedName("showDescription")
    var showDescription: Boolean
)
