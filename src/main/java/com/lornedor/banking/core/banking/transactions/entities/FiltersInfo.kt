package com.lornedor.banking.core.banking.transactions.entities

/**
 * Represents the state of all filters in UI.
 * [latestUpdatedFilterType] holds the latest updated filter type.
 */
data class FiltersInfo(
    val filterStates: Map<FilterType, FilterState>,
    val latestUpdatedFilterType: FilterType?
)
