package com.lornedor.banking.core.banking.transactions.entities

/**
 * Represents an types of transaction.
 * @property transactionTypes List of selected transction types.
 */
data class TransactionTypes(
    val transactionTypes: List<String>,
    val transactionTypesValuesForUI: List<String>?
)
