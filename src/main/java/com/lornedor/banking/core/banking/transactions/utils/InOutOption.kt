/*
 * Enumerates the transaction direction filter choices, each tied to its key string.
 */
package com.lornedor.banking.core.banking.transactions.utils

enum class InOutOption (val value: String) {
    ALL_TRANSACTIONS(ALL_TRANSACTIONS_KEY),
    INCOMING(INCOMING_KEY),
    OUTGOING(OUTGOING_KEY)
}
