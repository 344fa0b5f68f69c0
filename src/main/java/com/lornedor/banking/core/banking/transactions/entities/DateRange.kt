package com.lornedor.banking.core.banking.transactions.entities

/**
 * Represents a date range.
 * @property startDate The start date of the range.
 * @property endDate The end date of the range.
 */
data class DateRange(
    val startDate: String? = null,
    val endDate: String? = null,
    val selectedDateRange: String? = null
)
