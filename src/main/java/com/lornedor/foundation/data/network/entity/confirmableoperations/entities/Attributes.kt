/*
 * Maps an operation's attributes object. Flow and state stay private, so from outside only steps,
 * and through it the pending method, can be read.
 */
package com.lornedor.foundation.data.network.entity.confirmableoperations.entities

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.confirmableoperations.Steps

data class Attributes(
    @SerializedName("flow")
    private val flow: String,

    @SerializedName("state")
    private val state: String,

    @SerializedName("steps")
    val steps: Steps?
)
