package com.lornedor.banking.core.banking.transactions.entities

/**
 * Represents the inflow or outgoing transactions.
 * @property inOutType The inflow or outgoing type.
 */
internal data class InOutType(
    val inOutType: String?
)
