package com.lornedor.banking.core.banking.transactions.entities

import java.io.Serializable

/**
 * Amount filter bounds, both inclusive. minAmount/amountFrom and maxAmount/amountTo read the same
 * values under the names the query builder and the filter label use.
 */
data class AmountRange(
    val min: Double,
    val max: Double
) : Serializable {
    val minAmount: Double get() = min
    val maxAmount: Double get() = max
    val amountFrom: Double get() = min
    val amountTo: Double get() = max
}
