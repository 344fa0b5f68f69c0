/*
 * Shows a full-screen overlay where the user picks a date filter for transactions and writes the
 * choice to the filters view model. On view creation the fragment hides the app bar, subscribes to
 * both view models, and only then asks the date view model to fetch the screen. Each screen
 * emission rebuilds the overlay from a fresh data provider and factory: content widgets, bottom
 * sections, dismiss handlers and a reset toolbar item. Option taps go through
 * updateRangeSelection, which records the option in the date view model and shows or hides the
 * start and end pickers. The top button goes through onApply, which adds or removes the DATE
 * filter and then closes the overlay and pops this fragment.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.filters

import android.os.Bundle
import android.view.View
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionDateViewModel
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionFiltersViewModel
import com.lornedor.banking.core.banking.transactions.dataprovider.TransactionsFilterDateDataProvider
import com.lornedor.banking.core.banking.transactions.entities.DateRange
import com.lornedor.banking.core.banking.transactions.entities.FilterState
import com.lornedor.banking.core.banking.transactions.entities.FilterType
import com.lornedor.banking.core.banking.transactions.utils.DateRangeOption
import com.lornedor.components.molecules.DatePickerListener
import com.lornedor.components.molecules.SBSDatePicker
import com.lornedor.components.molecules.SBSFullScreenOverlay
import com.lornedor.foundation.R
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.common.entity.SBSFoundationDate
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel
import com.lornedor.foundation.view.SBSOverlayGuardLayout
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Calendar
import java.util.Date

class TransactionsDateFragment : MainFragment() {
    private val dateViewModel: TransactionDateViewModel by viewModel()
    private val filtersViewModel: TransactionFiltersViewModel by viewModel()

    /**
     * Assigned only when the screen has widgets identified "start_date" or "end_date"; otherwise
     * they stay null, and every use is null-safe.
     */
    private var startDatePicker: SBSDatePicker? = null
    private var endDatePicker: SBSDatePicker? = null
    /**
     * Both are assigned in createUI and must be set before any provider callback, dismiss handler
     * or apply path touches them.
     */
    private lateinit var dataProvider: TransactionsFilterDateDataProvider
    private lateinit var fullScreenOverlay: SBSFullScreenOverlay

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideAppBar()
        observeViewModel()
        loadInitialData()
    }

    private fun loadInitialData() {
        // Blur covers the screen while it loads; createUI turns it off once the overlay is built.
        setBlurEnabled(true)
        dateViewModel.fetchScreen()
    }

    private fun observeViewModel() {
        // Copies the current filter range and its selected option into the date view model, so the
        // overlay can preselect the option and prefill the pickers.
        filtersViewModel.dateRangeLiveData.observe(viewLifecycleOwner) { dateRange ->
            dateViewModel.dateRange = dateRange
            dateViewModel.selectedOption = dateRange?.selectedDateRange
        }

        // Every emission rebuilds the whole overlay, replacing the provider and factory.
        dateViewModel.screen.observe(viewLifecycleOwner) { screen ->
            createUI(screen)
        }
    }

    private fun createUI(screenDTO: SBSScreenViewDTO) {
        // Falls back to the ALL option when nothing is stored, so the provider always has a
        // preselected value.
        val bankingViewModelFactory = setupViewModelFactory(dateViewModel.selectedOption ?: DateRangeOption.ALL.value)
        fullScreenOverlay =
            createFullScreenOverlay(bankingViewModelFactory, screenDTO)
        setBlurEnabled(false)
        fullScreenOverlay.show(parentFragmentManager, TransactionsDateFragment::class.java.simpleName)
    }

    /**
     * Only String actions from the top button reach onApply. The option callback casts its data to
     * OptionListData and uses the title as the option value, so titles are compared against
     * DateRangeOption values later.
     */
    private fun setupViewModelFactory(selectedOption: String): BankingViewModelFactory {
        dataProvider =
            TransactionsFilterDateDataProvider(
                topButtonAction = { action -> (action as? String)?.let { onApply(it) } },
                bottomButtonAction = null,
                selectedOptionValue = selectedOption,
                onOptionSelected = { data -> updateRangeSelection((data as OptionListModel.OptionListData).getTitle()) },
            )
        return BankingViewModelFactory(
            context = requireContext(),
            screenDataProvider = dataProvider,
        )
    }

    private fun createFullScreenOverlay(
        bankingViewModelFactory: BankingViewModelFactory,
        screenDTO: SBSScreenViewDTO,
    ): SBSFullScreenOverlay =
        SBSFullScreenOverlay.create(SBSOverlayGuardLayout(requireContext())) { overlayView ->
            with(overlayView) {
                // The close icon is set only if its path resolves.
                IconUtils.getIconPath(requireContext(), "close")?.let { setNavigationIcon(it) }
                // A missing header title is localized from an empty string.
                val title =
                    BankingLowcodeHelper.localizeText(
                        screenDTO.header?.title?.text ?: "",
                    )
                setTitle(title)
                setTitleContentDescription(title)
                setNavIconContentDescription(getString(R.string.H))
                // Content is added before the bottom sections, so the pickers exist and are wired
                // before any option can be applied.
                addContentElements(screenDTO, bankingViewModelFactory)
                addSectionElements(screenDTO, bankingViewModelFactory)
                setupDismissListeners()
                setupMenuItem(screenDTO)
                setMainPadding(
                    resources.getDimension(R.dimen.i).toInt(),
                    resources.getDimension(R.dimen.i).toInt(),
                )
                // The reset item is hidden when ALL is already selected; updateRangeSelection
                // toggles it afterwards.
                if (dateViewModel.selectedOption == DateRangeOption.ALL.value) setActionItemVisible(false)
            }
        }

    private fun setupDismissListeners() {
        // Both the navigation tap and the dialog's own dismissal go through dismissOverlay, which
        // also pops this fragment.
        fullScreenOverlay.setNavigationClickListener { dismissOverlay() }
        fullScreenOverlay.dialog?.setOnDismissListener { dismissOverlay() }
    }

    private fun setupMenuItem(screenDTO: SBSScreenViewDTO) {
        // Only the first header action is used; if it is missing, its type, label and identifier
        // all become empty strings.
        val menuAction = screenDTO.header?.actions?.getOrNull(0)
        val context = menuAction?.type ?: ""

        fullScreenOverlay.addToolbarItem(
            context,
            BankingLowcodeHelper.localizeText(menuAction?.value ?: ""),
            menuAction?.identifier ?: "",
            View.generateViewId(),
            {
                // Resetting only sets the provider's option back to ALL.
                dataProvider.setDefaultOption(DateRangeOption.ALL.value)
            },
        )
    }

    private fun addContentElements(
        screenDTO: SBSScreenViewDTO,
        bankingViewModelFactory: BankingViewModelFactory,
    ) {
        listContainer?.removeAllViews()
        // Each widget is followed by a spacer, which is null when the fragment has no context.
        // Date pickers are wired after they are added.
        screenDTO.contents.forEach { sbsWidgetViewDTO ->
            val view = bankingViewModelFactory.createView(sbsWidgetViewDTO)
            fullScreenOverlay.addMainView(view)
            fullScreenOverlay.addMainView(context?.let { createSpace(it) })
            if (view is SBSDatePicker) handleDatePickerSetup(sbsWidgetViewDTO, view)
        }
    }

    private fun handleDatePickerSetup(
        sbsWidgetViewDTO: SBSDesignElementDTO,
        view: SBSDatePicker,
    ) {
        // Pickers with any other identifier are added but get no limits, prefill or listener.
        when (sbsWidgetViewDTO.identifier) {
            "start_date" -> {
                startDatePicker = view
                initializeDatePicker(view, true)
            }
            "end_date" -> {
                endDatePicker = view
                initializeDatePicker(view, false)
            }
        }
    }

    private fun initializeDatePicker(
        view: SBSDatePicker,
        isFromPicker: Boolean,
    ) {
        // Today is the latest selectable date, so future dates cannot be picked.
        view.setMaximumDate(Date().time)
        view.setVisibility(if (dateViewModel.selectedOption == DateRangeOption.DATE_RANGE.value) View.VISIBLE else View.GONE)

        // Only a stored custom range prefills the pickers: the start picker gets the range's start
        // date and the end picker its end date.
        if (dateViewModel.selectedOption == DateRangeOption.DATE_RANGE.value) {
            val dateRange = dateViewModel.dateRange
            val dateText = if (isFromPicker) dateRange?.startDate else dateRange?.endDate
            with(view) {
                refreshText()
                setText(dateText)
            }
        }

        with(view) {
            setDatePickerListener(
                object : DatePickerListener {
                    override fun onDateSelected(selectedCalendar: Calendar?) {
                        // A null calendar is ignored.
                        selectedCalendar ?: return
                        with(view) {
                            refreshText()
                            // Uses the "dd MMM yyyy" pattern, the same one that validateDateRange
                            // and the minimum-date parsing below read back.
                            textEditText?.setText(SBSFoundationDate().formatMillis(selectedCalendar.time.time, "dd MMM yyyy"))
                        }
                        // Validation errors are always shown on the end picker, so any new pick
                        // clears them there.
                        endDatePicker?.clearError()
                        if (isFromPicker) {
                            // The end date may not precede the chosen start date
                            endDatePicker?.apply {
                                // The end picker's dialog is rebuilt with the chosen start as its
                                // minimum and today as its maximum.
                                recreateDialog()
                                setMinimumDate(SBSFoundationDate().parseInFormat(view.textEditText?.text.toString(), "dd MMM yyyy").time)
                                setMaximumDate(Date().time)
                            }
                        }
                    }

                    override fun onDateChanged(selectedCalendar: Calendar?) {}
                },
            )
        }
    }

    private fun addSectionElements(
        screenDTO: SBSScreenViewDTO,
        bankingViewModelFactory: BankingViewModelFactory,
    ) =
        screenDTO.bottomElements?.let { sections ->
            contentView?.removeAllViews()
            // Each bottom section is created through the same factory, so its buttons reach the
            // provider's actions.
            sections.forEach { section ->
                fullScreenOverlay.setBottomPadding(0, 0)
                fullScreenOverlay.addBottomView(bankingViewModelFactory.createView(section))
            }
        }

    /**
     * Both texts are trimmed. An empty text, a text that does not parse, or a start not strictly
     * before the end fails. For example, a start and end on the same day parse to equal values and
     * are rejected.
     */
    private fun validateDateRange(): Boolean {
        val startDate = startDatePicker?.textEditText?.text?.toString()?.trim()
        val endDate = endDatePicker?.textEditText?.text?.toString()?.trim()

        return if (startDate.isNullOrEmpty() || endDate.isNullOrEmpty()) {
            showValidationError()
        } else {
            val startDateParsed =
                SBSFoundationDate().parseInFormat(startDate, "dd MMM yyyy") ?: return showValidationError()
            val endDateParsed =
                SBSFoundationDate().parseInFormat(endDate, "dd MMM yyyy") ?: return showValidationError()
            if (startDateParsed >= endDateParsed) {
                return showValidationError()
            }
            true
        }
    }

    /**
     * Always returns false, so validation can end with return showValidationError().
     */
    private fun showValidationError(): Boolean {
        endDatePicker?.setError(
            BankingLowcodeHelper.localizeText("transaction_date_filter_validation_error"),
        )
        return false
    }

    private fun updateRangeSelection(selectedRange: String?) {
        // Pickers show only for DATE_RANGE, and the reset item is hidden only for ALL; any other
        // preset hides the pickers but keeps reset available.
        dateViewModel.selectedOption = selectedRange
        val visibility = if (selectedRange == DateRangeOption.DATE_RANGE.value) View.VISIBLE else View.GONE
        startDatePicker?.setVisibility(visibility)
        endDatePicker?.setVisibility(visibility)
        fullScreenOverlay.setActionItemVisible(selectedRange != DateRangeOption.ALL.value)
    }

    private fun onApply(action: String) {
        if (action == RoutingActionIntent.ACTION.TRANSACTION_FILTER_DATE_APPLY.actionName) {
            // ALL removes the DATE filter. DATE_RANGE builds the range from the picker texts only
            // after validation; on failure the overlay stays open with the error shown. Any other
            // preset is built by buildDateRange with no arguments.
            when (dateViewModel.selectedOption) {
                DateRangeOption.ALL.value -> {
                    filtersViewModel.removeFilter(FilterType.DATE)
                    dismissOverlay()
                }
                DateRangeOption.DATE_RANGE.value -> {
                    if (validateDateRange()) {
                        applyDateRange(
                            dateViewModel.buildDateRange(
                                startDatePicker?.textEditText?.text.toString(),
                                endDatePicker?.textEditText?.text.toString(),
                            ),
                        )
                    }
                }
                else -> {
                    applyDateRange(dateViewModel.buildDateRange())
                }
            }
        } else {
            // Actions other than apply open an activity only if the routing intent resolves.
            RoutingActionIntent.getIntent(requireContext(), action)?.let {
                startActivity(it)
            }
        }
    }

    /**
     * Stores the range as the DATE filter through the filters view model and then closes the
     * overlay.
     */
    private fun applyDateRange(dateRange: DateRange) {
        filtersViewModel.addFilter(
            FilterType.DATE,
            FilterState.DateRangeFilter(dateRange),
        )
        dismissOverlay()
    }

    /**
     * Dismisses the overlay dialog and removes this fragment from the parent's back stack.
     */
    private fun dismissOverlay() {
        fullScreenOverlay.dismiss()
        parentFragmentManager.popBackStack()
    }
}
