/*
 * Names the four transaction filters with their action strings. fromAction returns null when no
 * action matches.
 */
package com.lornedor.banking.core.banking.transactions.entities

enum class FilterType(val action: String) {
    AMOUNT("amount_filter"),
    DATE("date_filter"),
    IN_OUT("in_out_filter"),
    TYPES("transaction_types_filter");

    companion object {
        fun fromAction(action: String): FilterType? = entries.firstOrNull { it.action == action }
    }
}
