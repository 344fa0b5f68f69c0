/*
 * The two states the beneficiaries widget renders: a non-empty list of beneficiaries, or an empty
 * state.
 */
package com.lornedor.banking.application.banking.beneficiaries.viewmodel.exclude

import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary

sealed class ViewState {
    class InfoView(
        val beneficiaries: List<Beneficiary>
    ) : ViewState()

    class EmptyState : ViewState()
}
