/*
 * Gson reads the cards API JSON into CardResponse, and toCardEntity converts it into the app's
 * CardEntity. Most fields are nullable, and the conversion supplies defaults for card type, card
 * state and the supplementary flag.
 */
package com.lornedor.banking.core.banking.cards.api.networkentities

import com.google.gson.annotations.SerializedName
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.banking.core.banking.cards.entities.CardState
import com.lornedor.banking.core.banking.cards.entities.CardType
import com.lornedor.banking.core.banking.cards.entities.toCardState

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

/**
 * Defined only for CardResponse<Any>, so a response parsed with another type argument must be
 * typed as Any to use it. The other fields pass through unchanged, and flows go through
 * toCardFlows only when present.
 */
fun CardResponse<Any>.toCardEntity(): CardEntity {
    /**
     * Only an explicit false gives VIRTUAL; true and a missing physical value both give PHYSICAL.
     */
    val cardType = if (physical == false) CardType.VIRTUAL else CardType.PHYSICAL
    /**
     * Status is lowercased before lookup, so "ACTIVE" and "active" match alike; a null status, or
     * a null lookup result, falls back to ACTIVE.
     */
    val cardState = status?.lowercase()?.toCardState() ?: CardState.ACTIVE

    /**
     * A missing isSupplementary becomes false, while billingPeriods keeps the parsed list or stays
     * null.
     */
    return CardEntity(
        cardType = cardType,
        cardState = cardState,
        accountID = accountId,
        name = productName,
        maskedPan = maskedPan,
        holderName = holderName,
        id = id,
        flows = flows?.toCardFlows(),
        imageUrl = productImage,
        limitSyncError = limitSyncError,
        customerRelationType = customerRelationType,
        isSupplementary = isSupplementary ?: false,
        billingPeriods = billingPeriods
    )
}
