package com.lornedor.foundation.data.network.entity.confirmableoperations.entities

/**
 * Identifies a confirmable action: its id, the method it is confirmed with and the code given.
 */
data class ConfirmableActionParams(
    val id: String,
    val method: String,
    val code: String
)
