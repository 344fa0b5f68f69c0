/*
 * Parcelable Gson model of one card limit: its id, type and period, the personalized amount with
 * its allowed minimum and maximum, optional outstanding and utilized amounts, an editable flag and
 * an optional parentId.
 */
package com.lornedor.banking.core.banking.cards.api.networkentities

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Limit(
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: String,
    @SerializedName("period") val period: String,
    @SerializedName("personalizedAmount") val personalizedAmount: CardBalance,
    @SerializedName("outstandingAmount") val outstandingAmount: CardBalance?,
    @SerializedName("utilizedAmount") val utilizedAmount: CardBalance?,
    @SerializedName("maximum") val maximum: CardBalance,
    @SerializedName("minimum") val minimum: CardBalance,
    @SerializedName("editable") val editable: Boolean,
    @SerializedName("parentId") val parentId: String?
) : Parcelable
