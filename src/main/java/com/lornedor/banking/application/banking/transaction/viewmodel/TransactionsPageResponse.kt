/*
 * One page-load outcome: Success carries converted items and a more-data flag, Error the failure;
 * both record whether it was a first load.
 */
package com.lornedor.banking.application.banking.transaction.viewmodel

sealed class TransactionsPageResponse(val isFirstResponse: Boolean) {
    class Success(
        val items: List<TransactionHubViewModel>,
        val hasMoreData: Boolean,
        isFirstResponse: Boolean
    ) : TransactionsPageResponse(isFirstResponse)
    class Error(isFirstResponse: Boolean, val exception: Throwable) : TransactionsPageResponse(isFirstResponse)
}
