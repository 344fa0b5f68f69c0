/*
 * Request body for the card limit PUT; Gson writes the CardBalance under "personalizedAmount".
 */
package com.lornedor.banking.core.banking.cards.api

import com.google.gson.annotations.SerializedName
import com.lornedor.banking.core.banking.cards.api.networkentities.CardBalance

data class PersonalisedAmount (
        @SerializedName("personalizedAmount")
        private val personalizedAmount: CardBalance
)
