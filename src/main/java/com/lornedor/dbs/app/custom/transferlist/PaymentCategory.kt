/*
 * Gson model of a titled category; the JSON key paymentTypes fills the paymentRules list.
 */
package com.lornedor.dbs.app.custom.transferlist

import com.google.gson.annotations.SerializedName

data class PaymentCategory(
    @SerializedName("title")
    var title: String,
    @SerializedName("paymentTypes")
    var paymentRules: List<PaymentRule>
)
