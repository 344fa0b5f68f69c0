package com.lornedor.banking.core.banking.accounts.entities

import com.lornedor.banking.core.banking.accounts.api.networkentities.Account

/**
 * Accounts returned by a fetch, with a flag telling whether the response was an empty partial one.
 */
data class FetchedAccountsResult(val accounts: List<Account>, val isEmptyPartialResponse: Boolean = false)
