/*
 * Implements the search contract by passing its four constructor values straight through, so the
 * screen uses exactly the lists and callbacks the caller gave, and a null beneficiaries list stays
 * null.
 */
package com.lornedor.banking.core.banking.payees.controller

import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.foundation.data.network.entity.lowcode.props.PanelButtonProps
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class SearchPayeeScreenDataProvider(
    override val beneficiaries: List<Beneficiary>?,
    override val listener: (Beneficiary) -> Unit,
    override val refreshView: () -> Unit,
    override val cancelSearch: () -> Unit
) :
    SearchPayeeDataProvider, ViewModelFactory.ScreenDataProvider
