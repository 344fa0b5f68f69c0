/*
 * Contract pairing an optional list of beneficiaries with a callback that takes one beneficiary.
 */
package com.lornedor.banking.core.banking.payees.controller

import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary

interface PayeeListDataProvider {
    val payees: List<Beneficiary>?
    val payeeAction: (Beneficiary) -> Unit
}
