/*
 * Holds the key strings that DateRangeOption and InOutOption carry as their value; the date keys
 * share one prefix and the direction keys another, so each key shows which filter group it belongs
 * to.
 */
package com.lornedor.banking.core.banking.transactions.utils

const val ALL_KEY: String = "transaction_filter_date_all"
const val LAST_7_DAYS_KEY: String = "transaction_filter_date_last_7_days"
const val LAST_30_DAYS_KEY: String = "transaction_filter_date_last_30_days"
const val LAST_90_DAYS_KEY: String = "transaction_filter_date_last_90_days"
const val DATE_RANGE_KEY: String = "transaction_filter_date_date_range"

const val ALL_TRANSACTIONS_KEY: String = "transaction_filter_inout_all"
const val INCOMING_KEY: String = "transaction_filter_inout_incoming"
const val OUTGOING_KEY: String = "transaction_filter_inout_outgoing"
