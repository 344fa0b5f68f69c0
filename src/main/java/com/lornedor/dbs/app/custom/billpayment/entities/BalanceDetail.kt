/*
 * Pairs an amount with its currency code; Gson fills it from JSON and Parcelize lets it travel
 * between Android components.
 */
package com.lornedor.dbs.app.custom.billpayment.entities

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class BalanceDetail (
    @SerializedName("currency")
    val currency: String,
    @SerializedName("value")
    val value: Double
): Parcelable
