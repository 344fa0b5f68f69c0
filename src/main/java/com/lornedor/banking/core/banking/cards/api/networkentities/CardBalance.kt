/*
 * Amount and currency string read by Gson; @Parcelize generates the class's Parcelable
 * implementation.
 */
package com.lornedor.banking.core.banking.cards.api.networkentities

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class CardBalance(
    @SerializedName("value")
    val value: Double,
    @SerializedName("currency")
    val currency: String
) : Parcelable
