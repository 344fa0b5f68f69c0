/*
 * Gson model that wraps the single reasons object found under that JSON key.
 */
package com.lornedor.banking.core.banking.cards.api.networkentities

import com.google.gson.annotations.SerializedName

data class BlockCardSteps(
    @SerializedName("reasons")
    val reasons: Reasons
)
