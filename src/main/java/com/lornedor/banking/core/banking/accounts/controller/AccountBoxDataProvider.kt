/*
 * Declares a read-only contract that supplies a nullable Account and a nullable AccountBoxModel
 * listener.
 */
package com.lornedor.banking.core.banking.accounts.controller

import com.lornedor.banking.application.banking.account.view.homecard.accountslist.AccountBoxModel
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account

interface AccountBoxDataProvider {
    val account: Account?
    val listener: AccountBoxModel.AccountBoxModelListener?
}
