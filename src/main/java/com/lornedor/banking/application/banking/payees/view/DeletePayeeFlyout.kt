/*
 * Loads a low-code delete-payee screen from a raw resource and shows it in a bottom sheet over the
 * payee details activity. fetchDeletePayeeFlyout shows the loader and loads the screen in the
 * activity's lifecycle scope, then passes it to showDeletePayeeFlyout, which binds a
 * DeletePayeeDataProvider to the sheet's content view.
 */
package com.lornedor.banking.application.banking.payees.view

import androidx.lifecycle.lifecycleScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.payees.view.details.PayeeDetailsActivity
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.payees.controller.DeletePayeeDataProvider
import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.foundation.common.base.FlyoutContentView
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import kotlinx.coroutines.launch

class DeletePayeeFlyout {

    private fun showDeletePayeeFlyout(screenContentView: SBSScreenViewDTO?,
                                      beneficiary: Beneficiary?, payeeDetailsActivity: PayeeDetailsActivity,
                                      cancelPayment: () -> Unit) {

        val fragment = SBSBottomSheetFragment()
        // The fragment is created first because this action captures it; when run, it dismisses
        // the sheet, shows the loader again and then calls cancelPayment, in that order.
        val viewModel = DeletePayeeDataProvider(action = { fragment.dismiss()
        payeeDetailsActivity.setLoadingVisible(true)
        cancelPayment() })
        // The beneficiary, which may be null, is set on the provider before the provider is
        // wrapped into the content view's factory.
        viewModel.beneficiary = beneficiary
        val view = payeeDetailsActivity.let {
            FlyoutContentView(it, null, screenContentView,
                    BankingViewModelFactory(it, viewModel)) }
        fragment.showWithContent(view, payeeDetailsActivity.supportFragmentManager, "delete_payee")

        // The sheet title is set only when header, title and text are all non-null, and the text
        // is passed through localizeText first.
        screenContentView?.header?.apply {
            title?.text.apply {
                this?.also {
                    fragment.setTitle(BankingLowcodeHelper.localizeText(it))
                }
            }
        }
    }

    /**
     * The beneficiary and callback are not used here and are passed on unchanged once the screen
     * has loaded.
     */
    fun fetchDeletePayeeFlyout(payeeDetailsActivity: PayeeDetailsActivity, beneficiary: Beneficiary?, cancelPayment: () -> Unit) {
        payeeDetailsActivity.lifecycleScope.launch {
            payeeDetailsActivity.setLoadingVisible(true)
            // The loader is always hidden; the sheet is shown only when loadScreen returns a screen.
            BankingLowcodeHelper.loadScreen(R.raw.banking_delete_payee, "delete_payee", payeeDetailsActivity)?.let {
                payeeDetailsActivity.setLoadingVisible(false)
                showDeletePayeeFlyout(it, beneficiary, payeeDetailsActivity, cancelPayment)
            } ?: payeeDetailsActivity.setLoadingVisible(false)
        }
    }
}
