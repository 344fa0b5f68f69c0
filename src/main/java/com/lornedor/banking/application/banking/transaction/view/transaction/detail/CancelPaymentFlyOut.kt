/*
 * Loads the payment_cancel low-code screen and shows it in a bottom sheet whose button dismisses
 * the sheet and then calls the caller's cancelPayment callback. fetchCancelPaymentFlyout runs on
 * the fragment's lifecycleScope, so the work is cancelled when that lifecycle is destroyed. It
 * blurs the fragment while the screen loads and hands the result to showCancelPaymentFlyout.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.detail

import androidx.lifecycle.lifecycleScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.foundation.common.base.FlyoutButtonProvider
import com.lornedor.foundation.common.base.FlyoutContentView
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import kotlinx.coroutines.launch

class CancelPaymentFlyOut {
    fun fetchCancelPaymentFlyout(fragment: MainFragment, cancelPayment: () -> Unit) {
        fragment.lifecycleScope.launch {
            // Without network the coroutine stops here, so nothing is shown and no blur is
            // applied.
            if (!fragment.ensureNetworkAvailable(LowCodeController.PACKAGE.BANKING)) {
                return@launch
            }

            // Blur covers the fragment during loading and is cleared only once a screen is
            // returned.
            fragment.setBlurEnabled(true)

            val context = fragment.requireContext()
            val screenContentView = BankingLowcodeHelper.loadScreen(
                R.raw.payment_cancel,
                "payment_cancel",
                context
            )

            screenContentView?.let {
                fragment.setBlurEnabled(false)
                showCancelPaymentFlyout(it, fragment, cancelPayment)
            }
        }
    }

    private fun showCancelPaymentFlyout(
        screenContentView: SBSScreenViewDTO?,
        fragment: MainFragment,
        cancelPayment: () -> Unit
    ) {
        val sbsBottomSheetFragment = SBSBottomSheetFragment()

        val context = fragment.requireContext()
        val flyoutContentView = FlyoutContentView(
            context, null, screenContentView,
            viewModelFactory = BankingViewModelFactory(
                context,
                screenDataProvider = FlyoutButtonProvider(LowCodeController.PACKAGE.BANKING, {
                    // Button action: close the flyout, then run the cancellation
                    sbsBottomSheetFragment.dismiss()
                    // Blur is turned back on before cancelPayment runs, and this class never
                    // clears it again.
                    fragment.setBlurEnabled(true)
                    cancelPayment()
                })
            )
        )

        // The sheet is shown through the fragment's parent manager under the tag payment_cancel.
        val fragmentManager = fragment.parentFragmentManager

        sbsBottomSheetFragment.showWithContent(flyoutContentView, fragmentManager, "payment_cancel")

        // The title is set only when the screen header has title text, and that text is localized
        // first.
        screenContentView?.header?.title?.text?.let {
            sbsBottomSheetFragment.setTitle(BankingLowcodeHelper.localizeText(it))
        }
    }
}
