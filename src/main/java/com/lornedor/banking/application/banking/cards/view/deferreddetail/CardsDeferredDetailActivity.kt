/*
 * Shows the detail of a card's deferred billing periods as a low-code screen built from a
 * server-supplied layout. The periods come in through the launching intent; if they are absent,
 * the activity closes at once. Otherwise the view model is started, and each screen description it
 * emits through `detailEvent` is rendered. Rendering sets up the header with a back arrow, then
 * rebuilds the content container from the layout's elements, which are filled with the billing
 * periods through a data provider.
 */
package com.lornedor.banking.application.banking.cards.view.deferreddetail

import android.os.Build
import android.os.Bundle
import com.lornedor.banking.core.banking.cards.api.networkentities.BillingPeriods
import com.lornedor.banking.application.banking.cards.viewmodel.CardsDeferredDetailDataProvider
import com.lornedor.banking.application.banking.cards.viewmodel.CardsDeferredDetailViewModel
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class CardsDeferredDetailActivity : MainActivity() {

    private val viewModel: CardsDeferredDetailViewModel by viewModel()
    /**
     * Stays null only when the intent lacked a usable list, and in that case the activity finishes
     * before any rendering.
     */
    private var cardDetails: List<BillingPeriods>? = null

    companion object

    /**
     * The cast can only check that the extra is an ArrayList; its elements are assumed to be
     * BillingPeriods without being checked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // From API 33 the typed overload is used, and older versions fall back to the untyped
        // call; either way a missing or non-list extra gives null.
        cardDetails = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getSerializableExtra(
                "card_details",
                ArrayList::class.java
            ) as? ArrayList<BillingPeriods>
        } else {
            intent?.getSerializableExtra("card_details") as? ArrayList<BillingPeriods>
        }

        if (cardDetails != null) {
            initView()
        } else {
            finish()
        }
    }

    private fun initView() {
        setLoadingVisible(true)

        viewModel.start(this)
        // Each emission re-renders the whole screen, so repeated events replace the content rather
        // than adding to it.
        viewModel.detailEvent.observe(this) { renderScreen(it) }
    }

    private fun renderScreen(sbsScreenViewDTO: SBSScreenViewDTO) {
        header?.apply {
            // The screen identifier is written onto the header DTO before the header model renders
            // it.
            val data = sbsScreenViewDTO.header?.apply {
                screenIdentifier = "cards_list_unique_locator"
            }

            if (data != null) {
                val model = HeaderModel(
                    packageName = LowCodeController.PACKAGE.BANKING,
                    sbsHeader = this,
                    context = context,
                    dto = data
                )

                model.render()
                setNavigationIconByString("outline_arrow_back_24")
                setNavigationOnClickListener { finish() }
            }
        }

        // The non-null assertion relies on `onCreate` calling `initView` only after `cardDetails`
        // was set.
        val dataProvider = CardsDeferredDetailDataProvider(cardDetails!!)
        val elementsFactory = BankingViewModelFactory(this, dataProvider)
        val mainContainer = blurContainer

        mainContainer?.removeAllViews()
        // A spacer is added before every element, so the first element also has a gap above it.
        elementsFactory.createViews(sbsScreenViewDTO.contents).apply {
            forEach {
                addViewToContainer(createSpace(this@CardsDeferredDetailActivity))
                addViewToContainer(it)
            }
        }

        setLoadingVisible(false)
    }
}
