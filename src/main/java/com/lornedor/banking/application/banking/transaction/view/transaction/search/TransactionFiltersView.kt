/*
 * Builds a horizontally scrolling row of chips, one for each filter configured in listProps, and
 * each chip is tagged with its action string. Tapping a chip opens the matching filter UI, which
 * is either a fragment added over the activity content or the in/out flyout. Tapping a chip's
 * close icon removes that filter from the TransactionFiltersViewModel obtained from Koin. The host
 * calls updateChip after a filter changes. The chip then shows either the view model's description
 * of the active state with a close icon, or its plain localized label.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.search

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.transaction.view.transaction.filters.TransactionInOutFlyout
import com.lornedor.banking.application.banking.transaction.view.transaction.filters.TransactionsAmountFragment
import com.lornedor.banking.application.banking.transaction.view.transaction.filters.TransactionsDateFragment
import com.lornedor.banking.application.banking.transaction.view.transaction.filters.TransactionsTypeFragment
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionFiltersViewModel
import com.lornedor.banking.core.banking.accounts.entities.lowcode.TransactionFilter
import com.lornedor.banking.core.banking.accounts.entities.lowcode.TransactionListProps
import com.lornedor.banking.core.banking.transactions.entities.FilterState
import com.lornedor.banking.core.banking.transactions.entities.FilterType
import com.lornedor.components.molecules.SBSChip
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.IconUtils
import org.koin.java.KoinJavaComponent

/**
 * A custom view that displays a horizontal list of transaction filter chips.
 * Each chip represents a filter and can be clicked to open the corresponding filter UI,
 * or closed to remove the filter.
 */
class TransactionFiltersView(
    private val context: Context,
    private val listProps: TransactionListProps,
    private val showHideProgressBar: ((loading: Boolean) -> Unit)?,
    currentCurrency: String?
) : HorizontalScrollView(context) {

    // Cache dimension
    private val chipMargin = context.resources.getDimension(R.dimen.l).toInt()

    /**
     * This getter reads through the lazy holder below, so the view model is first resolved from
     * Koin during init and reused after that.
     */
    private val filterViewModel
        get() = filterViewModelHolder.value
    private val filterViewModelHolder = KoinJavaComponent.inject<TransactionFiltersViewModel>(TransactionFiltersViewModel::class.java)

    /**
     * The chips are built first. Then any filter state held by the view model is cleared, and the
     * currency passed in is stored afterwards.
     */
    init {
        buildChips()
        filterViewModel.clearFilters()
        filterViewModel.currency = currentCurrency
    }

    private fun buildChips() {
        val horizontalContainer = LinearLayout(context).apply {
            layoutParams = createLayoutParams()
            orientation = LinearLayout.HORIZONTAL
        }

        // A null filters list leaves the container empty. The lastIndex check marks only the final
        // chip: with three filters, only index 2 gets the trailing margin.
        listProps.filters?.forEachIndexed { index, item ->
            horizontalContainer.addView(createChip(item, index == listProps.filters.lastIndex))
        }

        // This LinearLayout is the scroll view's only child, and updateChip depends on finding it
        // with getChildAt(0).
        addView(horizontalContainer)
        layoutParams = createLayoutParams()
        isHorizontalScrollBarEnabled = false
    }

    /**
     * Creates a single filter chip view, including its properties and click listeners.
     */
    private fun createChip(filter: TransactionFilter, isLastChip: Boolean): View {
        val label = BankingLowcodeHelper.localizeText(filter.text)
        return SBSChip(context, null).apply {
            text = label
            // The action string is used as the tag so that updateChip can find this chip later
            // with findViewWithTag(FilterType.action).
            tag = filter.action
            UniqueLocatorUtils.setContentDescription(this, label)
            setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
            setTextFontSize(18f)
            setOnClickListener { view -> onChipClick(filter, view) }
            setOnCloseIconClickListener { view -> onChipCloseClick(filter, view) }

            // Apply layout params
            layoutParams = createLayoutParams().apply {
                // Every chip gets a left margin of chipMargin. The last chip also gets a right
                // margin, so the row ends with the same gap it starts with.
                setMargins(chipMargin, 0, if (isLastChip) chipMargin else 0, 0)
            }
        }
    }

    /**
     * Handles the click event on a filter chip.
     */
    private fun onChipClick(filter: TransactionFilter, view: View) = openFilter(filter)

    /**
     * Handles the click event on the close icon of a filter chip.
     */
    private fun onChipCloseClick(filter: TransactionFilter, view: View) {
        removeFilter(filter)
    }

    /**
     * Creates default LayoutParams for views.
     */
    private fun createLayoutParams(): LinearLayout.LayoutParams =
        LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    /**
     * Returns the UI label for a specific filter type.
     */
    private fun getFilterLabel(filterType: FilterType): String {
        // This looks up the configured filter whose action matches. If there is no match or its
        // text is null, it falls back to an empty text before localizing.
        val text = listProps.filters?.find { it.action == filterType.action }?.text.orEmpty()
        return BankingLowcodeHelper.localizeText(text)
    }

    /**
     * Opens the appropriate filter UI based on the filter action.
     */
    private fun openFilter(filter: TransactionFilter) {
        // An action that matches none of these four branches does nothing. The in/out filter opens
        // a flyout built with this view's view model and progress callback instead of a fragment.
        when (filter.action) {
            RoutingActionIntent.ACTION.TRANSACTION_DATE_FILTER.actionName -> showFragment(TransactionsDateFragment())
            RoutingActionIntent.ACTION.TRANSACTION_TYPES_FILTER.actionName -> showFragment(TransactionsTypeFragment())
            RoutingActionIntent.ACTION.TRANSACTION_INOUT_FILTER.actionName -> TransactionInOutFlyout(context, filterViewModel).fetchTransactionInOutFlyout(showHideProgressBar)
            RoutingActionIntent.ACTION.TRANSACTION_AMOUNT_FILTER.actionName -> showFragment(TransactionsAmountFragment())
        }
    }

    /**
     * Removes a filter from the view model.
     */
    private fun removeFilter(filter: TransactionFilter) {
        // If fromAction finds no FilterType for the action, nothing is removed.
        FilterType.fromAction(filter.action)?.let { filterViewModel.removeFilter(it) }
    }

    /**
     * Wraps a filter Fragment inside the current Activity.
     */
    private fun showFragment(fragment: Fragment) {
        (context as? FragmentActivity)?.let { activity ->
            activity.supportFragmentManager.beginTransaction().apply {
                // The fragment is added over the activity's content view and put on the back
                // stack, so Back pops it and shows the list again. If the context is not a
                // FragmentActivity, nothing is shown.
                add(android.R.id.content, fragment)
                addToBackStack(null)
                commit()
            }
        }
    }

    /**
     * Updates the corresponding chip UI when its filter changes.
     */
    fun updateChip(lastInteractedFilterType: FilterType?, filterStates: Map<FilterType, FilterState>?) {
        // This returns without changes if the container is missing, the filter type is null, or no
        // chip carries that action tag.
        val chipsContainer = getChildAt(0) as? LinearLayout ?: return
        val chip = lastInteractedFilterType?.let {
            chipsContainer.findViewWithTag<SBSChip>(it.action)
        } ?: return

        // An entry in filterStates means the filter is active. The chip is then switched on, given
        // a close icon, and labelled with describeFilter's text for that state.
        if (filterStates?.containsKey(lastInteractedFilterType) == true) {
            // If the close icon path cannot be resolved, an empty path is passed instead.
            val closeIconPath = IconUtils.getIconPath(context, "close") ?: ""
            chip.setState(true)
            chip.setIcons("", closeIconPath)
            chip.text = filterViewModel.describeFilter(filterStates.getValue(lastInteractedFilterType))
        } else {
            // For an inactive filter, the chip is switched off, its close icon is removed, and it
            // goes back to the configured label from getFilterLabel.
            chip.setState(false)
            chip.setCloseIcon(null)
            chip.text = getFilterLabel(lastInteractedFilterType)
        }
    }
}
