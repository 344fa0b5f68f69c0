/*
 * Shows a products dashboard whose layout comes from a screen description fetched by the view
 * model. On creation it subscribes to that screen data, then starts the fetch and blurs the view
 * while waiting. A non-null screen sets up the header and rebuilds the list from the screen's
 * widgets, then removes the blur. A null screen only removes the blur. Tapping a row treats the
 * row's subtitle as a routing action and starts the activity it resolves to, if any.
 */
package com.lornedor.banking.application.banking.products.view.dashboard

import android.os.Bundle
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.products.viewmodel.dashboard.ProductsViewModel
import com.lornedor.banking.core.banking.product.controller.ProductsDataProvider
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProductsFragment : MainFragment() {

    private val productsViewModel by viewModel<ProductsViewModel>()

    private fun renderScreen(screenDto: SBSScreenViewDTO) {
        // The factory and provider are created again on every render, so each rebuilt list gets
        // its own tap handler.
        val factory =
            BankingViewModelFactory(requireContext(), ProductsDataProvider(createRowTapHandler()))

        header?.let { header ->
            HeaderModel(
                LowCodeController.PACKAGE.BANKING,
                header,
                requireContext(),
                screenDto.header
            ).setup()
            configureHeaderNavigation()
        }

        val contentWidgets = screenDto.contents
        // The list is cleared before widgets are added, so a repeated emission replaces the rows
        // instead of stacking duplicates.
        listContainer?.removeAllViews()
        factory.createViews(contentWidgets).forEach {
            addToListContainer(it)
        }
        // Turns off the blur that loadProducts enabled; a null screen never reaches this and is
        // unblurred in observeScreen.
        setBlurEnabled(false)
    }

    private fun loadProducts() {
        setBlurEnabled(true)
        productsViewModel.fetchScreenJson(requireContext())
    }

    private fun observeScreen() {
        productsViewModel.screenJson.observe(this) { screenDto ->
            if (screenDto != null) {
                renderScreen(screenDto)
            } else {
                setBlurEnabled(false)
            }
        }
    }

    /**
     * The first argument must be a RowDetail, and the second is ignored. Nothing starts if the
     * fragment has no context, the subtitle is null, or the subtitle does not resolve to an
     * intent.
     */
    private fun createRowTapHandler(): (Any?, Any?) -> Unit =
        { row, _ ->
            val rowDetail = row as RowDetail
            context?.let {
                rowDetail.subtitle?.let { intentString ->
                    RoutingActionIntent.getIntent(
                        it,
                        intentString
                    )?.let { intent ->
                        startActivity(intent)
                    }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is registered before the fetch starts, so the screen produced by
        // loadProducts is delivered to renderScreen.
        observeScreen()
        loadProducts()
    }
}
