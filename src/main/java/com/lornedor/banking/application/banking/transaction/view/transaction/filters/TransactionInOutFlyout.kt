/*
 * Shows a bottom-sheet flyout for picking the in/out transaction filter and writes the choice into
 * the shared TransactionFiltersViewModel. fetchTransactionInOutFlyout loads the screen
 * configuration in the context's lifecycle coroutine scope. showFlyout then builds the content
 * through createFlyoutContentView and keeps the sheet in bottomSheet. The content's select
 * callback stores the picked option's title in filterViewModel.accountId. Its action callback
 * passes String actions to onApplyFilter, which reads that stored value on apply and dismisses the
 * sheet.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.filters

import android.content.Context

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionFiltersViewModel
import com.lornedor.banking.core.banking.transactions.dataprovider.TransactionsFilterInOutDataProvider
import com.lornedor.banking.core.banking.transactions.entities.FilterState
import com.lornedor.banking.core.banking.transactions.entities.FilterType
import com.lornedor.banking.core.banking.transactions.entities.InOutType
import com.lornedor.banking.core.banking.transactions.utils.InOutOption
import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.foundation.common.base.FlyoutContentView
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel

import kotlinx.coroutines.launch

/**
 * Loads the in/out filter screen configuration, shows it in a bottom sheet flyout
 * and applies the selected filter on confirm.
 */
class TransactionInOutFlyout(private val context: Context, private val filterViewModel: TransactionFiltersViewModel) {

    /**
     * Tag for SBSLogger errors from this class, such as a context that is not a FragmentActivity.
     */
    private val logTag = "transaction-filter-inout"
    /**
     * Set only once showFlyout has shown a sheet, so an apply action before that dismisses
     * nothing.
     */
    private var bottomSheet: SBSBottomSheetFragment? = null

    /**
     * Loads the transaction in/out flyout configuration and displays it.
     */
    fun fetchTransactionInOutFlyout(showHideProgressBar: ((Boolean) -> Unit)?) {
        (context as? LifecycleOwner)?.lifecycleScope?.launch {
            // The progress callback is switched on before loading and off afterwards, whether or
            // not a screen loaded; if the context is not a LifecycleOwner the coroutine never
            // starts and the callback is never called.
            showHideProgressBar?.invoke(true)

            // A null result skips the flyout, but the progress indicator is still hidden below.
            val screenContentView = BankingLowcodeHelper.loadScreen(
                R.raw.transaction_filter_inout,
                "transaction_filter_inout",
                context
            )

            screenContentView?.let { sContentView ->
                showFlyout(sContentView, context)
            }
            showHideProgressBar?.invoke(false)
        }
    }

    /**
     * Creates the flyout content view containing the in/out selection UI.
     */
    private fun createFlyoutContentView(
        context: Context,
        screenContentView: SBSScreenViewDTO?
    ): FlyoutContentView {
        // Preselects the stored in/out value, or the all-transactions option when none is stored.
        val selected = filterViewModel.inOutType
            ?: InOutOption.ALL_TRANSACTIONS.value
        // The select callback writes the title of the picked OptionListData into accountId, or
        // null if the data is of another type; the action callback forwards only String actions.
        val bankingViewModelFactory = BankingViewModelFactory(
            context,
            TransactionsFilterInOutDataProvider(
                selected,
                { data: Any? -> filterViewModel.accountId = (data as? OptionListModel.OptionListData)?.getTitle() },
                { action -> (action as? String)?.let(::onApplyFilter) }
            )
        )
        return FlyoutContentView(
            context,
            viewModelFactory = bankingViewModelFactory,
            screenDto = screenContentView
        )
    }

    /**
     * On the apply action, applies the selected in/out filter and dismisses the flyout;
     * any other action is routed to its intent.
     */
    private fun onApplyFilter(action: String) {
        // On apply, a stored title equal to ALL_TRANSACTIONS.value removes the IN_OUT filter, and
        // any other title adds it as InOutType(title); a null accountId leaves the filters
        // unchanged, but the sheet is still dismissed.
        if (action == RoutingActionIntent.ACTION.TRANSACTION_FILTER_INOUT_APPLY.actionName) {
            filterViewModel.accountId?.let { accountId ->
                if (accountId != InOutOption.ALL_TRANSACTIONS.value) {
                    filterViewModel.addFilter(
                        FilterType.IN_OUT,
                        FilterState.InOutFilter(InOutType(accountId))
                    )
                } else {
                    filterViewModel.removeFilter(FilterType.IN_OUT)
                }
            }
            bottomSheet?.dismiss()
        } else {
            // Any other action becomes an intent; when getIntent returns null, nothing is started.
            RoutingActionIntent.getIntent(
                context,
                action
            )?.let {
                context.startActivity(it)
            }
        }
    }

    private fun showFlyout(screenContentView: SBSScreenViewDTO?, context: Context) {
        // The sheet needs supportFragmentManager, so a context that is not a FragmentActivity is
        // logged and no sheet is shown.
        val activity = context as? FragmentActivity
        if (activity == null) {
            SBSLogger.error(logTag, "Context not provided as FragmentActivity.")
            return
        }

        val sbsScreenView: FlyoutContentView = createFlyoutContentView(context, screenContentView)

        val bottomSheetFragment = SBSBottomSheetFragment()

        // The title is set after showing, and only when the screen header has title text, which is
        // localized first.
        bottomSheetFragment.showWithContent(sbsScreenView, activity.supportFragmentManager, bottomSheetFragment.tag)
        screenContentView?.header?.title?.text?.let {
            bottomSheetFragment.setTitle(BankingLowcodeHelper.localizeText(it))
        }

        // Stored so that a later apply action can dismiss this exact sheet.
        bottomSheet = bottomSheetFragment
    }
}
