package com.lornedor.banking.application.banking.beneficiaries.viewmodel.exclude

/**
 * publishBeneficiaries wraps only non-empty lists in InfoView. An empty result becomes EmptyState.
 */
sealed class ViewState {
    class InfoView(
        val beneficiaries: List<Any>
    ) : ViewState()

    class EmptyState : ViewState()
}
