/*
 * Enumerates the transaction date-range filter choices, each carrying its matching key string from
 * TransactionFilterConstant.
 */
package com.lornedor.banking.core.banking.transactions.utils

enum class DateRangeOption (val value: String) {
    ALL(ALL_KEY),
    LAST_7_DAYS(LAST_7_DAYS_KEY),
    LAST_30_DAYS(LAST_30_DAYS_KEY),
    LAST_90_DAYS(LAST_90_DAYS_KEY),
    DATE_RANGE(DATE_RANGE_KEY)
}
