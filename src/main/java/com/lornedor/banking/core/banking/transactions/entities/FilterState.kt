package com.lornedor.banking.core.banking.transactions.entities

/**
 * Only TransactionTypesFilter and DateRangeFilter accept a null payload. InOutFilter and
 * AmountRangeFilter always hold one, though the inOutType field of InOutType may still be null.
 */
sealed class FilterState {

    /**
     * Represents the state of filters for transactions.
     * @property transactionFilterTypes The types of transactions to filter. It can be null if no specific types are selected.
     */
    internal data class TransactionTypesFilter(val transactionFilterTypes: TransactionTypes?) : FilterState()

    /**
     * Represents the state of a filter.
     * @property dateRange The date range for filtering transactions.
     */
    internal data class DateRangeFilter(val dateRange: DateRange?) : FilterState()

    /**
     * Represents the state of an inflow/outgoing transactions.
     * @property inOut The inflow or outgoing transactions.
     */
    internal data class InOutFilter(val inOut: InOutType) : FilterState()

    /**
     * Represents the state of an amount filter.
     * @property amountRange The range of amount.
     */
    internal data class AmountRangeFilter(val amountRange: AmountRange) : FilterState()

}
