package com.lornedor.banking.core.banking.cards.api.networkentities

import com.google.gson.annotations.SerializedName

// Data model for card information returned by the cards API
data class CardResponse<T>(
    @SerializedName("id")
    val id: String,
    @SerializedName("productName")
    val productName: String?,
    @SerializedName("productImage")
    val productImage: String?,
    @SerializedName("physical")
    val physical: Boolean?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("holderName")
    val holderName: String?,
    @SerializedName("maskedPan")
    val maskedPan: String?,
    @SerializedName("accountId")
    val accountId: String,
    @SerializedName("limitsSyncError")
    val limitSyncError: Boolean?,
    @SerializedName("flows")
    val flows: Flows<T>?,
    @SerializedName("customerRelationType")
    val customerRelationType: String?,
    @SerializedName("isSupplementary")
    val isSupplementary: Boolean?,
    @SerializedName("billingPeriods")
    val billingPeriods: ArrayList<BillingPeriods>?
)
