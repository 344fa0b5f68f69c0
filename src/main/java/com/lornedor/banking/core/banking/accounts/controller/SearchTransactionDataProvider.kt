package com.lornedor.banking.core.banking.accounts.controller

/**
 * Callbacks a search screen uses to cancel, toggle progress and report errors.
 */
interface SearchTransactionDataProvider {
    val cancelSearch: (() -> Any?)?
    val showHideProgressBar: ((Boolean) -> Unit)?
    val errorHandler: ((Any?) -> Any?)?
}
