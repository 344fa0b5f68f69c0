/*
 * Resolves dotted keys against whichever entity has been set. The part before the first dot picks
 * the accounts or beneficiary provider, and that provider gets the whole key.
 */
package com.lornedor.banking.application.banking.designElements

import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.AccountDataProvider
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.payees.controller.PayeeDetailsDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider

open class EntitiesDataProvider : ObjectDataProvider {
  var beneficiary: Beneficiary? = null
  var account: Account? = null

  override fun getValue(key: String): String? {
    // An unset entity, a null result or an unknown prefix gives "" rather than null, so
    // "accounts.x" with no account gives "".
    return when (key.split(".")[0]) {
      "accounts" -> account?.let { AccountDataProvider(it).getValue(key) } ?: ""
      "beneficiary" -> beneficiary?.let { PayeeDetailsDataProvider(it).getValue(key) } ?: ""
      else -> ""
    }
  }
}
