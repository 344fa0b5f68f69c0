/*
 * Declares what a payee search screen needs: the beneficiaries to search, a callback for a chosen
 * one, and refresh and cancel callbacks.
 */
package com.lornedor.banking.core.banking.payees.controller

import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.foundation.data.network.entity.lowcode.props.PanelButtonProps

interface SearchPayeeDataProvider {
    val listener: (Beneficiary) -> Unit
    val refreshView: () -> Unit
    val cancelSearch: () -> Unit
    val beneficiaries: List<Beneficiary>?
}
