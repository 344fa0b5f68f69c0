package com.lornedor.banking.application.banking.transaction.view.transaction.filters

import android.os.Bundle
import android.view.View
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionFiltersViewModel
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionTypeViewModel
import com.lornedor.banking.core.banking.transactions.dataprovider.TransactionsFilterTypeDataProvider
import com.lornedor.banking.core.banking.transactions.entities.FilterType
import com.lornedor.components.molecules.SBSFullScreenOverlay
import com.lornedor.foundation.R
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail
import com.lornedor.foundation.view.SBSOverlayGuardLayout
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Shows the transaction type filter in a full-screen overlay. The selection is kept in
 * typeViewModel and is only passed to filtersViewModel when the user applies it.
 */
class TransactionsTypeFragment : MainFragment() {

    private lateinit var fullScreenOverlay: SBSFullScreenOverlay
    private lateinit var dataProvider: TransactionsFilterTypeDataProvider

    //ViewModels
    private val filtersViewModel: TransactionFiltersViewModel by viewModel()
    private val typeViewModel: TransactionTypeViewModel by viewModel()

    /**
     * Creates the UI and displays the full screen overlay.
     *
     * @param content The content to display in the overlay.
     */
    private fun createUI(content: SBSScreenViewDTO) {
        //Get typekey of transaction types filter from the json and set to viewModel.
        val typeKey = content.contents[0].mappings?.getOrNull(0)?.fields?.getOrNull(0)?.value ?: ""
        // This must run before the data provider is built below, because the provider reads
        // typeViewModel.getAllTypeKeys(). The key falls back to "" when the first content element
        // has no mapping or field.
        typeViewModel.setTypeKey(typeKey)

        //Create data provider
        dataProvider = TransactionsFilterTypeDataProvider({ action -> (action as? String)?.let(::onApply) }, null, onItemTapped(), typeViewModel.getAllTypeKeys(), typeViewModel.selectedTypesForUi)
        val factory = BankingViewModelFactory(requireContext(), dataProvider)

        val guardLayout = SBSOverlayGuardLayout(requireContext())
        // The lambda parameter shadows the property. The "this." calls use the property, and the
        // unqualified calls use the overlay passed in.
        fullScreenOverlay = SBSFullScreenOverlay.create(guardLayout, { fullScreenOverlay ->
            // set progress
            this.fullScreenOverlay.setProgressVisible(true)

            //set screen header
            val navIcon = IconUtils.getIconPath(requireContext(), "close")
            navIcon?.let {
                fullScreenOverlay.setNavigationIcon(it)
            }
            val title = BankingLowcodeHelper.localizeText(content.header?.title?.text ?: "")
            fullScreenOverlay.setTitle(title)
            fullScreenOverlay.setTitleContentDescription(title)
            val action = content.header?.actions?.getOrNull(0)
            // The header action clears the selection, resets the list to its unselected rows, and
            // hides itself until another item is tapped.
            fullScreenOverlay.addToolbarItem(action?.type ?: "", BankingLowcodeHelper.localizeText(action?.value ?: ""), (action?.identifier ?: ""), View.generateViewId(), {
                //On action item click
                typeViewModel.clearSelection()
                dataProvider.resultLiveData.value = dataProvider.getUnselectedRowDetails()
                fullScreenOverlay.setActionItemVisible(false)
            })
            //Show action item on UI only if there is atlease one selected item.
            fullScreenOverlay.setActionItemVisible(typeViewModel.selectedTypesForUi.size > 0)
            val navIconContentDescription = getString(R.string.H)
            fullScreenOverlay.setNavIconContentDescription(navIconContentDescription)

            // Set main content of the UI
            listContainer?.removeAllViews()
            val contentViews = factory.createViews(content.contents)
            contentViews.forEach { view ->
                view.tag = 1
                fullScreenOverlay.addMainView(view)
            }

            // Set bottom content of the UI
            content.bottomElements?.let {
                contentView?.removeAllViews()
                val bottomViews = factory.createViews(it)
                bottomViews.forEach { view ->
                    fullScreenOverlay.setBottomPadding(0, 0)
                    fullScreenOverlay.addBottomView(view)
                }
            }

            // Set navigation click listener to handle back navigation
            fullScreenOverlay.setNavigationClickListener {
                this.fullScreenOverlay.dismiss()
                parentFragmentManager.popBackStack()
            }

            // Any dismissal of the dialog, not only the close icon, runs the same g0().d1() step.
            fullScreenOverlay.dialog?.setOnDismissListener {
                parentFragmentManager.popBackStack()
            }

            // remove progress
            this.fullScreenOverlay.setProgressVisible(false)
            // Blur is turned on in loadData and turned off only here, once the overlay content is
            // built.
            setBlurEnabled(false)
        })
        // Display full screen overlay as a dialog fragment
        this.fullScreenOverlay.show(parentFragmentManager, TransactionsTypeFragment::class.java.simpleName)
    }

    /**
     * Initializes observers for `transactionTypeLiveData` and `liveTypes` from ViewModels.
     * Observes changes in these LiveData objects and updates restore selection and creates ui accordingly.
     */
    private fun initObservers() {
        filtersViewModel.transactionTypeLiveData.observe(viewLifecycleOwner) {
            // Applied filter state is copied back into typeViewModel, so earlier choices appear
            // selected. Null state is passed through as null values.
            typeViewModel.restoreSelection(it?.transactionTypesValuesForUI, it?.transactionTypes)
        }

        typeViewModel.getLiveTypes().observe(viewLifecycleOwner) {
            // Every emission builds a new data provider and shows a new overlay.
            createUI(it)
        }
    }

    /**
     * Loads data for the screen and fetch screen json through viewmodel.
     */
    private fun loadData() {
        setBlurEnabled(true)
        typeViewModel.fetchScreenJson()
    }

    /**
     * Handles actions triggered by UI interactions.
     *
     * @param action The action to be handled.
     */
    private fun onApply(action: String) {
        when(action) {
            RoutingActionIntent.ACTION.TRANSACTION_FILTER_TYPES_APPLY.actionName -> {
                // Applying needs at least one selected type. With none, a toast is shown and the
                // overlay stays open.
                if (typeViewModel.selectedTypesForUi.isNotEmpty()) {
                    filtersViewModel.addFilter(FilterType.TYPES, typeViewModel.getFilterState())
                    fullScreenOverlay.dismiss()
                    parentFragmentManager.popBackStack()
                } else {
                    showToast(LowCodeController.PACKAGE.BANKING, "transaction_filter_type_toast_message")
                }
            }else -> {
                // Any other action is treated as a routing action. When no intent is resolved,
                // nothing happens.
                val routing = RoutingActionIntent.getIntent(requireContext(), action)
                if (routing != null) {
                    startActivity(routing)
                }
            }
        }
    }

    /**
     * Returns the listener for item tap events inside the UI.
     */
    private fun onItemTapped(): (Any?, Any?) -> Unit = { data, _ ->
        (data as? RowDetail)?.let { typeViewModel.updateSelection(it) }
        fullScreenOverlay.setActionItemVisible(typeViewModel.selectedTypesForUi.size > 0)
    }

    /**
     * Called when the fragment's view is created.
     *
     * @param view The View returned by onCreateView.
     * @param savedInstanceState Bundle containing the fragment's previously saved state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideAppBar()
        initObservers()
        // Observers are registered before the screen fetch starts.
        loadData()
    }

}
