/*
 * Contract for a from/to panel: source accounts, the chosen from account, target accounts or a
 * beneficiary, a debit flag, a title and a fragment manager.
 */
package com.lornedor.banking.core.banking.accounts.controller

import androidx.fragment.app.FragmentManager
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary

interface FromToPanelDataProvider {
    fun getAccountList(): List<Account>?
    fun getDebitFlag(): Boolean?
    fun getTitle(): String?
    fun getFromAccount(): Account?
    fun getToAccounts(): List<Account>
    fun getToAccount(): Account?
    fun getBeneficiary(): Beneficiary?
    fun getFragmentManager(): FragmentManager?
}
