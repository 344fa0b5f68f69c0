/*
 * Gson model of the widget props: ordered payment categories with their rules.
 */
package com.lornedor.dbs.app.custom.transferlist

import com.google.gson.annotations.SerializedName

data class TransferTypeListProps(
    @SerializedName("categories")
    val categories: List<PaymentCategory>
)
