package com.lornedor.banking.application.banking.loans.view.listing

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.loans.entities.LoansCache
import com.lornedor.banking.application.banking.loans.view.manage.ManageLoanActivity
import com.lornedor.banking.application.banking.loans.viewmodel.listing.LoanListWidgetViewModel
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.loans.entities.Loan
import com.lornedor.banking.core.banking.loans.entities.lowcode.LoanListProps
import com.lornedor.foundation.R
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.InformationPanelProps
import com.lornedor.foundation.data.network.entity.lowcode.props.TabsProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.DesignElementType
import com.lornedor.foundation.lowcode.view.LinearLayoutWidget
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createPanel
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.informationpanel.InformationPanelModel
import com.lornedor.foundation.lowcode.view.label.LabelModel
import com.lornedor.foundation.lowcode.view.rowlarge.RowLargeListItemData
import com.lornedor.foundation.lowcode.view.rowlarge.SBSRowLargeListModel
import com.lornedor.foundation.lowcode.view.tabs.TabsModel
import com.lornedor.foundation.lowcode.widget.FlowEventProvider
import com.lornedor.foundation.lowcode.widget.HorizontalChipFilter
import com.lornedor.foundation.lowcode.widget.WidgetDataProvider
import com.lornedor.foundation.lowcode.widget.WidgetEvent
import com.lornedor.foundation.lowcode.widget.WidgetFooterView
import kotlinx.coroutines.launch

/**
 * The list of the customer's loans, as a widget (a few rows under a title, opening the loans
 * screen) or full screen (negative max rows: tabs by relation type, currency chips, paging). Built
 * like the term deposit list: the loans come from [LoanListWidgetViewModel], a row opens the loan.
 */
class LoanListView(
    val packageName: LowCodeController.PACKAGE,
    private val dto: SBSDesignElementDTO,
    val data: ViewModelFactory.ScreenDataProvider,
    ctx: Context,
) : LinearLayoutWidget(ctx) {

    private val props: LoanListProps = Gson().fromJson(dto.props, LoanListProps::class.java)

    /**
     * A negative maxRows means full-screen mode; anything else is a widget.
     */
    private val isWidget = !props.isMaxRowsNegative()

    private var dataProvider: LoanListDataProvider? = null
    private var labelLayout: View? = null
    private var footerView: WidgetFooterView? = null
    private var infoPanelLayout: LinearLayout? = null
    private var chipFilter: HorizontalChipFilter? = null
    private val widgetDataProvider = data as? WidgetDataProvider

    private val viewModel by lazy {
        findViewTreeViewModelStoreOwner()?.let { owner ->
            ViewModelProvider(owner)[LoanListWidgetViewModel::class.java]
        }
    }

    private val currentType: WidgetFooterView.FooterViewType
        get() = if (isWidget) {
            WidgetFooterView.FooterViewType.FOR_WIDGET
        } else {
            WidgetFooterView.FooterViewType.FOR_FULL_SCREEN
        }

    init {
        orientation = VERTICAL
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Children and observers are cleared first so a re-attach adds nothing twice.
        resetView()
        setupViews()
        val owner = findViewTreeLifecycleOwner() ?: return
        observeViewModel(owner)
        // Both modes start on the borrower tab; full screen changes it through the tabs.
        viewModel?.selectTab(Loan.LoanRelationType.BORROWER, owner)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        resetView()
    }

    private fun resetView() {
        removeAllViews()
        findViewTreeLifecycleOwner()?.let { owner ->
            viewModel?.loansItem?.removeObservers(owner)
            viewModel?.loansEvent?.removeObservers(owner)
            viewModel?.loadingState?.removeObservers(owner)
            viewModel?.chipFilters?.removeObservers(owner)
        }
        viewModel?.clear()
    }

    private fun setupViews() {
        dataProvider = LoanListDataProvider(
            loans = emptyList(),
            onLoanItemSelected = { onLoanItemClick(it) },
            getCurrencyIcon = { fetchCurrencyIcon(it) },
            action = { handleAction(it) },
            tabAction = { tab ->
                findViewTreeLifecycleOwner()?.let { owner -> viewModel?.selectTab(tab.tag as? Loan.LoanRelationType, owner) }
            },
            isFlagEnabled = props.enableCountryFlag
        )
        addTitleLabel()
        addTabsOrSpacer()
        addInfoPanelLayout()
        addCurrencyChips()
        addRowLargeList()
    }

    private fun observeViewModel(owner: LifecycleOwner) {
        viewModel?.loansItem?.observe(owner) { item ->
            if (item == null) return@observe
            updateInfoPanels(item)
            notifyWidgetListSizeChanged(item.loans?.size ?: 0)
            dataProvider?.setLoans(limitItems(item.loans.orEmpty()))
            if (isWidget && item.loans?.isNotEmpty() == true) {
                labelLayout?.visibility = VISIBLE
            }
            footerView?.updateVisibility(
                hasMoreData = item.isFailed() && !item.isSyncPending(),
                isListEmpty = item.loans.isNullOrEmpty()
            )
        }
        viewModel?.loansEvent?.observe(owner) { event ->
            val (error, cachedItem) = event ?: return@observe
            if (cachedItem == null) {
                // Nothing to show beside the error: the host decides, else a toast tells.
                if (widgetDataProvider?.handleError(error, currentType) != true) {
                    showToast()
                }
            } else {
                dataProvider?.setLoans(limitItems(cachedItem.loans.orEmpty()))
                footerView?.updateVisibility(
                    hasMoreData = cachedItem.loans?.isNotEmpty() == true,
                    isListEmpty = cachedItem.loans.isNullOrEmpty()
                )
                showToast()
            }
        }
        viewModel?.loadingState?.observe(owner) { loading ->
            setWidgetVisible(loading == true)
        }
        viewModel?.chipFilters?.observe(owner) { chips ->
            chipFilter?.clearFilters()
            chips?.let { chipFilter?.updateFilters(it) }
        }
    }

    private fun notifyWidgetListSizeChanged(size: Int) {
        val provider = widgetDataProvider ?: return
        viewModel?.viewModelScope?.launch {
            @Suppress("UNCHECKED_CAST")
            (provider.getEventProvider() as FlowEventProvider<Any>).emit(
                WidgetEvent.ListSizeChanged(size = size, type = currentType)
            )
        }
    }

    private fun handleAction(action: String) {
        if (action == REFRESH_ACTION) {
            findViewTreeLifecycleOwner()?.let { owner ->
                viewModel?.selectTab(viewModel?.selectedTab, owner, isForceRefresh = true)
            }
        } else {
            RoutingActionIntent.getIntent(context, action)?.let { context.startActivity(it) }
        }
    }

    private fun onLoanItemClick(item: RowLargeListItemData?) {
        val id = item?.identifier ?: return
        RoutingActionIntent.buildIntentForAction(context, RoutingActionIntent.ACTION.MANAGE_LOAN)?.let { intent ->
            intent.putExtra(ManageLoanActivity.EXTRA_LOAN_ID, id)
            context.startActivity(intent)
        }
    }

    private fun fetchCurrencyIcon(currency: String): Drawable =
        IconUtils.getCurrencyIcon(context, currency) ?: ColorDrawable(0)

    private fun showToast() {
        (context as? MainActivity)?.showToast(
            LowCodeController.PACKAGE.BANKING,
            BankingLowcodeHelper.localizeText(props.loadMoreErrorText ?: "")
        )
    }

    private fun addTitleLabel() {
        if (!isWidget) return
        val layout = LinearLayout(context).also {
            it.orientation = VERTICAL
            // Hidden until the first non-empty list arrives.
            it.visibility = GONE
            it.addView(createTitleLabel())
        }
        labelLayout = layout
        addViewWithMargin(layout, true)
    }

    private fun addTabsOrSpacer() {
        if (!isWidget) {
            addView(createTabsView())
            addView(context.createSpace(spaceSize = SBSFoundationViewModelFactory.SBSSpaceSize.SMALLER))
        }
    }

    private fun addInfoPanelLayout() {
        val layout = LinearLayout(context).also {
            it.visibility = GONE
            it.orientation = VERTICAL
        }
        infoPanelLayout = layout
        addViewWithMargin(layout, true)
    }

    private fun addCurrencyChips() {
        chipFilter = HorizontalChipFilter(
            ctx = context,
            packageType = packageName,
            headerProps = props.headerTextAccessories,
            onFilterChipClick = { chip ->
                viewModel?.filterLoans(chip)?.let {
                    notifyWidgetListSizeChanged(it.size)
                    dataProvider?.setLoans(it)
                }
            }
        ).also { addView(it) }
    }

    private fun addRowLargeList() {
        val rows = context.createPanel(
            view = SBSRowLargeListModel(
                packageName = LowCodeController.PACKAGE.BANKING,
                dto = dto,
                context = context,
                data = dataProvider,
                footerView = createFooterView()
            ).createView()
        )
        addViewWithMargin(rows, true)
    }

    private fun updateInfoPanels(item: LoansCache.LoanCacheItem) {
        infoPanelLayout?.removeAllViews()
        infoPanelLayout?.visibility = GONE
        val panels = props.infoPanels ?: return
        val panelProps = when {
            item.isSyncPending() -> panels.syncInProgress
            item.isFailed() -> panels.loadingInProgress
            item.loans.isNullOrEmpty() -> panels.empty
            else -> null
        } ?: return
        createInfoPanel(panelProps)?.let { view ->
            infoPanelLayout?.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            infoPanelLayout?.visibility = VISIBLE
        }
    }

    private fun createInfoPanel(infoPanelProps: InformationPanelProps): View? {
        val provider = dataProvider ?: return null
        val panelDto = SBSDesignElementDTO(
            DesignElementType.INFO_PANEL.typeName, "", null, Gson().toJsonTree(infoPanelProps), null
        )
        return InformationPanelModel(packageName, panelDto, context, provider).createView()
    }

    private fun createTitleLabel(): View {
        val labelDto = SBSDesignElementDTO(
            DesignElementType.LABEL.typeName, "", null, Gson().toJsonTree(props.titleLabel), null
        )
        return LabelModel(packageName, labelDto, context, data).createView()
    }

    private fun createTabsView(): View {
        val tabsDto = SBSDesignElementDTO(
            DesignElementType.LABEL.typeName, "", null, Gson().toJsonTree(TabsProps(false)), null
        )
        val provider = dataProvider ?: return View(context)
        return TabsModel(tabsDto, context, provider).createView()
    }

    // In widget mode the list is cut to the configured row count, capped by the fetch size.
    private fun <T> limitItems(list: List<T>): List<T> {
        if (!isWidget) return list
        val maxNumber = SBSFoundation.getLowCodeConfig()?.dailyBankingConfig?.loansFetchSize ?: DEFAULT_FETCH_SIZE
        return list.take(props.maxRows.coerceAtMost(maxNumber))
    }

    private fun createFooterView(): View {
        return WidgetFooterView(
            ctx = context,
            packageType = LowCodeController.PACKAGE.BANKING,
            loadMoreConfig = WidgetFooterView.LoadMoreConfig(
                text = props.viewAllLabel,
                locator = props.viewAllLabel,
                onClickHandler = {
                    findViewTreeLifecycleOwner()?.let { owner -> viewModel?.refreshLoans(owner) }
                }),
            manageAllConfig = WidgetFooterView.ManageAllConfig(
                text = props.viewAllLabel,
                locator = props.viewAllLabel,
                onClickHandler = {
                    RoutingActionIntent.buildIntentForAction(context, RoutingActionIntent.ACTION.LOANS)?.let {
                        context.startActivity(it)
                    }
                }
            )).apply {
            setFooterViewType(type = currentType)
            footerView = this
        }
    }

    private fun setWidgetVisible(showLoading: Boolean) {
        // Loading hides this view and hands the loading display to the host.
        visibility = if (showLoading) GONE else VISIBLE
        widgetDataProvider?.handleLoadingState(showLoading, currentType)
    }

    companion object {
        private const val REFRESH_ACTION = "loans_refresh"
        private const val DEFAULT_FETCH_SIZE = 50
    }
}
