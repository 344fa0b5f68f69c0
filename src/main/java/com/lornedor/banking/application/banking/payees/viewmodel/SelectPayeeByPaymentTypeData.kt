/*
 * Immutable holder for the managed account, the payment type id, name and currency, and an account
 * list; every field is optional and defaults to null.
 */
package com.lornedor.banking.application.banking.payees.viewmodel

import com.lornedor.banking.core.banking.accounts.api.networkentities.Account

data class SelectPayeeByPaymentTypeData (
    val managedAccount: Account? = null,
    val paymentTypeId: String? = null,
    val paymentType: String? = null,
    val paymentTypeCurrency: String? = null,
    val accounts: List<Account>? = null
)
