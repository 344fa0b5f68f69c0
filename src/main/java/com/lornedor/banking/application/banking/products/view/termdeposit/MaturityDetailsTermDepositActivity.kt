/*
 * Shows the maturity details of the term deposit passed in the launching intent inside a low-code
 * screen. onCreate reads the deposit and hands it to initUI. initUI shows the loading indicator
 * and asks the view model for the screen content. Its callback passes the screen and the same
 * deposit to renderScreen, which builds the header and fills the content area.
 */
package com.lornedor.banking.application.banking.products.view.termdeposit

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.products.viewmodel.termdeposit.TermDepositViewModel
import com.lornedor.banking.application.utils.getSerializableExtraCompat
import com.lornedor.banking.core.banking.product.termdeposit.api.networkentities.GetTermDepositDetailResponse
import com.lornedor.banking.core.banking.product.termdeposit.controller.MaturityDetailsDataProvider
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class MaturityDetailsTermDepositActivity : MainActivity() {

    private val viewModel by viewModel<TermDepositViewModel>()

    private fun initUI(termDepositDetails: GetTermDepositDetailResponse) {
        lifecycleScope.launch {
            setLoadingVisible(true)
            viewModel.loadScreenContentDTO(
                this@MaturityDetailsTermDepositActivity,
                R.raw.term_deposit_maturity_details,
                "term_deposit_maturity_details"
            ) { screen ->
                screen?.let { renderScreen(it, termDepositDetails) }
                // This runs outside the null check, so the indicator is hidden even when no screen
                // content arrives.
                setLoadingVisible(false)
            }
        }
    }

    private fun renderScreen(screenContentView: SBSScreenViewDTO?, termDepositDetails: GetTermDepositDetailResponse) {
        // The data provider wraps this deposit, so the views the factory creates can draw on its
        // details.
        val viewModelFactory = BankingViewModelFactory(this, MaturityDetailsDataProvider(termDepositDetails))

        header?.run {
            attachHeader(this)
            screenContentView?.header?.let {
                HeaderModel(LowCodeController.PACKAGE.BANKING, this, context, it).render()
                setupHeader()
                toolbarMenu.clear()
            }

        }

        // Without contents, the content area is left as it is, including any views already in it.
        screenContentView?.contents?.let {
            blurContainer?.removeAllViews()

            // Each created view is followed by a spacer
            val views = viewModelFactory.createViews(it)
            views.forEach { v ->
                addToContent(v)
                addToContent(createSpace(this))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extra is absent, initUI never runs and the screen gets no content and no loading
        // indicator.
        intent.getSerializableExtraCompat("extra_term_deposit_details", GetTermDepositDetailResponse::class.java)?.let {
            initUI(termDepositDetails = it)
        }
    }
}
