/*
 * Builds a transaction search screen for the current account of TransactionHomeViewModel from a
 * bundled low-code screen definition, then handles the screen's back, blur, floating-button and
 * error callbacks. When the view is created, the app bar is hidden, padding is cleared and blur is
 * turned on before loadData runs. After that, only the data provider changes the blur, through
 * hideProgressBar. Views come from a factory fed by a SearchTransactionsScreenDataProvider, and
 * each view is followed by a spacer. Tapping a transaction opens a details activity for a result,
 * and an OK result from it closes this activity with OK as well.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.search

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.transaction.view.transaction.list.ViewHolderClickHandler
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionHomeViewModel
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionHubViewModel
import com.lornedor.banking.core.banking.accounts.controller.SearchTransactionsScreenDataProvider
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSFabElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createSpace
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class SearchTransactionFragment: MainFragment(), ViewHolderClickHandler {

    /**
     * Koin supplies this view model, and loadData builds nothing unless its currentAccount is
     * non-null.
     */
    private val viewModel21 by viewModel<TransactionHomeViewModel>()
    /**
     * The launcher is registered as a property because the Activity Result API needs it registered
     * before the fragment starts, and every result goes to handleActivityResult.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        handleActivityResult(result)
    }

    private fun cancelSearch() {
        // Cancelling is treated as a back press on the host activity, and nothing happens if the
        // fragment is detached.
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    private fun hideProgressBar(visibility: Boolean) {
        // The flag goes straight to setBlurEnabled, so true turns blur on and false turns it off.
        setBlurEnabled(visibility)
    }

    private fun loadData() {
        val account = viewModel21.currentAccount
        // With no account, the method logs and returns, so the container stays empty and the blur
        // set in onViewCreated stays on.
        if (account == null) {
            SBSLogger.error(SearchTransactionFragment::class.java.simpleName, "loadData() - No account found")
            return
        }

        // Running in lifecycleScope cancels the screen load if the fragment is destroyed before it
        // finishes.
        lifecycleScope.launch {
            val csvScreen = BankingLowcodeHelper.loadScreen(R.raw.search_transactions_screen, "transactions_search", requireContext())
            // A null screen from the helper leaves the container as it was.
            csvScreen?.let {
                // The provider receives callbacks for cancel and blur, the fab, a fresh LiveData
                // for fab events, and an error handler that passes on only Throwable values.
                val dataProvider = SearchTransactionsScreenDataProvider(
                    account,
                    this@SearchTransactionFragment,
                    { cancelSearch() },
                    { hideProgressBar(it) },
                    fab,
                    MutableLiveData<Unit>(),
                    { (it as? Throwable)?.let(::showErrorUI) }
                )

                val viewModelFactory = BankingViewModelFactory(requireContext(), dataProvider)
                val pageContent = it.contents
                // The click handler captures dataProvider so that a scroll-to-top action can post
                // to that provider's LiveData.
                csvScreen.fab?.let {
                    setupFab(it) { view -> onFabClicked(it, dataProvider, view) }
                }

                // Build the UI elements with the view model factory
                listContainer?.removeAllViews()
                val views = viewModelFactory.createViews(pageContent)
                views.forEach { view ->
                    this@SearchTransactionFragment.addToListContainer(view)
                    // A spacer follows every view, including the last, so three views add six
                    // children.
                    addToListContainer(createSpace(requireContext()))
                }
            }
        }
    }

    private fun onFabClicked(element: SBSFabElementDTO, dataProvider: SearchTransactionsScreenDataProvider, view: View) {
        // Scroll-to-top posts Unit to the provider's LiveData, any other action is resolved to an
        // intent and started, and an action with no intent is ignored.
        if (element.action == RoutingActionIntent.ACTION.SCROLL_TO_TOP.actionName) {
            @Suppress("UNCHECKED_CAST")
            (dataProvider.fabEventLiveData as MutableLiveData<Unit>).value = Unit
        } else {
            val intent = RoutingActionIntent.getIntent(requireContext(), element.action)
            intent?.let {
                startActivity(it)
            }
        }
    }

    private fun handleActivityResult(result: ActivityResult){
        // Only RESULT_OK is passed up and closes the screen, and any other result keeps the search
        // open.
        if (result.resultCode == Activity.RESULT_OK) {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
    }

    private fun showErrorUI(error: Throwable) {
        // Only SBSFoundationException reaches handleError, and other throwables get no UI.
        if (error is SBSFoundationException) {
            handleError(error, LowCodeController.PACKAGE.BANKING)
        }
    }

    override fun setContentPadding(_leftPadding: Int?, _rightPadding: Int?, _bottomPadding: Int?, _topPadding: Int?) {
        // The arguments are ignored, and every padding value is always reset to null.
        super.setContentPadding(null, null, null, null)
    }

    override fun onItemClick(item: TransactionHubViewModel) {
        context?.let {
            // The tapped item is sent as the "transaction" extra, and the result comes back
            // through resultLauncher.
            RoutingActionIntent.buildIntentForAction(it, RoutingActionIntent.ACTION.TRANSACTION_DETAILS)?.also { intent ->
                intent.putExtra("transaction", item)
                resultLauncher.launch(intent)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hideAppBar()
        setContentPadding()
        setBlurEnabled(true)
        loadData()
    }


}
