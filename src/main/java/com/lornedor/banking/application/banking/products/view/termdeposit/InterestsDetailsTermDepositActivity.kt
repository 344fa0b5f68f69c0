/*
 * Shows a term deposit's interest details as a screen built from a loaded layout description.
 * onCreate reads the deposit details from the intent. initUI then asks the view model for the
 * screen description inside the lifecycle scope. renderScreen builds the header and the body views
 * from that description, using a data provider that wraps the same deposit details to fill them.
 */
package com.lornedor.banking.application.banking.products.view.termdeposit

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.products.viewmodel.termdeposit.TermDepositViewModel
import com.lornedor.banking.application.utils.getSerializableExtraCompat
import com.lornedor.banking.core.banking.product.termdeposit.api.networkentities.GetTermDepositDetailResponse
import com.lornedor.banking.core.banking.product.termdeposit.controller.InterestDetailsDataProvider
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createDefaultSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class InterestsDetailsTermDepositActivity : MainActivity() {

    private val viewModel by viewModel<TermDepositViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the extra yields null, initUI is never called and nothing is loaded.
        intent.getSerializableExtraCompat("extra_term_deposit_details", GetTermDepositDetailResponse::class.java)?.also { response ->
            initUI(response)
        }
    }

    private fun initUI(termDepositDetails: GetTermDepositDetailResponse) {
        lifecycleScope.launch {
            setLoadingVisible(true)
            // Loads the screen description by name, with the raw resource given as the default.
            // The loader stays visible until the callback runs, and a null result leaves the
            // screen unrendered.
            viewModel.loadScreenContentDTO(
                context = this@InterestsDetailsTermDepositActivity,
                defaultResId = R.raw.term_deposit_interest_details,
                screenName = "term_deposit_interest_details",
                callback = {
                    if (it != null) {
                        renderScreen(it, termDepositDetails)
                    }
                    setLoadingVisible(false)
                }
            )
        }
    }

    private fun renderScreen(
        screenContentView: SBSScreenViewDTO?, termDepositDetails: GetTermDepositDetailResponse
    ) {
        val viewBinder = BankingViewModelFactory(
            context = this, screenDataProvider = InterestDetailsDataProvider(termDepositDetails)
        )
        header?.also { header ->
            this.attachHeader(header)
            // The header is rendered only when the activity has a header and the description also
            // defines one.
            screenContentView?.header?.also {
                HeaderModel(
                    packageName = LowCodeController.PACKAGE.BANKING, sbsHeader = header, context = header.context, dto = it
                ).render()

                this.setupHeader()

                // Clearing the menu after setupHeader leaves the toolbar with no menu items.
                header.toolbarMenu.clear()
            }
        }

        screenContentView?.contents?.also {
            // Emptying the container first keeps a repeated render from stacking views.
            blurContainer?.removeAllViews()
            viewBinder.createViews(it).forEach {
                this.addViewToContainer(it)
                // A default spacer follows every generated view, including the last.
                this.addViewToContainer(this.createDefaultSpace())
            }
        }
    }
}
