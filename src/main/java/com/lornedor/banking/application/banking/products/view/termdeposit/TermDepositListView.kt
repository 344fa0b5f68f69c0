/*
 * Builds a vertical low-code view that lists term deposits, either as a compact widget when the
 * configured max rows is not negative, or as a full-screen list with tabs. On attach it clears and
 * rebuilds its children, wires a TermDepositListDataProvider to click, action, icon and tab
 * callbacks, and subscribes to four LiveData streams of TermDepositListWidgetViewModel. On detach
 * it removes those observers and clears the view model cache again. Item, error and notice updates
 * fill the list, info panel and footer, then make the view visible and report loading state and
 * list size to the host when it is a WidgetDataProvider. Tab and chip choices go back to the view
 * model, which emits new data.
 */
package com.lornedor.banking.application.banking.products.view.termdeposit

import android.annotation.SuppressLint
import android.content.Context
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
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.products.viewmodel.termdeposit.TermDepositCache
import com.lornedor.banking.application.banking.products.viewmodel.termdeposit.TermDepositListWidgetViewModel
import com.lornedor.banking.core.banking.product.termdeposit.entities.lowcode.TermDepositListProps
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
import com.lornedor.foundation.lowcode.widget.HorizontalChipFilter
import com.lornedor.foundation.lowcode.widget.WidgetDataProvider
import com.lornedor.foundation.lowcode.widget.WidgetEvent
import com.lornedor.foundation.lowcode.widget.FlowEventProvider
import com.lornedor.foundation.lowcode.widget.WidgetFooterView
import kotlinx.coroutines.launch

/**
 * The view is only built in code from its low-code inputs, so it has no XML inflation
 * constructors.
 */
@SuppressLint("ViewConstructor")
class TermDepositListView(
    val packageName: LowCodeController.PACKAGE,
    private val dto: SBSDesignElementDTO,
    val data: ViewModelFactory.ScreenDataProvider,
    ctx: Context,
) : LinearLayoutWidget(ctx) {

    /**
     * Parsed once at construction from the element's JSON props; every later title, label, panel
     * and row-limit lookup reads this object.
     */
    private val props: TermDepositListProps = Gson().fromJson(dto.props, TermDepositListProps::class.java)
    /**
     * Chooses the mode for the whole lifetime of the view: a negative max rows means full screen,
     * anything else means widget.
     */
    private val isWidget = !props.isMaxRowsNegative()

    /**
     * These view references are recreated by setupViews on every attach, so they point only at the
     * current children.
     */
    private var dataProvider: TermDepositListDataProvider? = null
    private var labelLayout: View? = null
    private var rowListView: View? = null
    private var footerView: WidgetFooterView? = null
    private var infoPanelLayout: LinearLayout? = null
    private var chipFilter: HorizontalChipFilter? = null
    /**
     * Null when the host data is not a WidgetDataProvider; loading-state, list-size and error
     * reports to the host are then skipped.
     */
    private var widgetDataProvider = data as? WidgetDataProvider

    /**
     * Resolved on first use, which needs the view to be in a tree with a ViewModelStoreOwner; if
     * none is found it stays null and every view model call below does nothing.
     */
    private val viewModel by lazy {
        findViewTreeViewModelStoreOwner()?.let { owner ->
            ViewModelProvider(owner)[TermDepositListWidgetViewModel::class.java]
        }
    }

    /**
     * Tells the footer and the host which layout applies, derived from the same widget flag.
     */
    private val currentType: WidgetFooterView.FooterViewType
        get() = if (isWidget) {
            WidgetFooterView.FooterViewType.FOR_WIDGET
        } else {
            WidgetFooterView.FooterViewType.FOR_FULL_SCREEN
        }

    init {
        orientation = VERTICAL
        tag = 1
    }


    /**
     * Reset runs first so a re-attach does not add a second set of children or observers; views
     * are built before observing because the observers write into them. Only widget mode starts a
     * load here; full screen loads when a tab callback selects a filter.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        resetView()
        setupViews()
        observeViewModel()
        if (isWidget) {
            // Requires a lifecycle owner in the view tree, since the result is force-unwrapped.
            viewModel?.setSelectedFilter(lifecycleOwner = findViewTreeLifecycleOwner()!!)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        resetView()
    }

    /**
     * Used on both attach and detach; it drops all children, removes this owner's observers from
     * all four streams and clears the view model cache, so the next attach starts from an empty
     * state.
     */
    private fun resetView() {
        removeAllViews()
        findViewTreeLifecycleOwner()?.let { owner ->
            viewModel?.getItemLiveData()?.removeObservers(owner)
            viewModel?.getErrorLiveData()?.removeObservers(owner)
            viewModel?.getNoticeLiveData()?.removeObservers(owner)
            viewModel?.getDataLiveData()?.removeObservers(owner)
        }
        viewModel?.clearCache()
    }

    private fun setupViews() {
        initializeDataProvider()
        addTitleLabel()
        addTabsOrSpacer()
        addInfoPanelLayout()
        addCurrencyChips()
        addRowLargeList()
    }

    /**
     * The provider starts with an empty list and is filled later by the observers. Selecting a tab
     * hides the view as loading and asks the view model for that tab's filter; a tab whose tag is
     * not a TermDepositRelationFilter passes null.
     */
    private fun initializeDataProvider() {
        dataProvider = TermDepositListDataProvider(
            termDeposits = mutableListOf(),
            termDepositItemClick = { onTermDepositItemClick(it) },
            action = { handleAction(it) },
            fetchCurrencyIcon = { fetchCurrencyIcon(it) },
            tabAction = { tab ->
                findViewTreeLifecycleOwner()?.let { owner ->
                    setWidgetVisible(true)
                    viewModel?.setSelectedFilter(
                        tab.tag as? TermDepositListDataProvider.TermDepositRelationFilter,
                        owner
                    )
                }
            },
            isFlagEnabled = props.getEnableCountryFlag()
        )
    }

    private fun observeViewModel() {
        // Without a lifecycle owner nothing is observed and the view keeps its empty list.
        val owner = findViewTreeLifecycleOwner() ?: return
        observeErrorEvents(owner)
        observeTermDeposits(owner)
        observeToastEvents(owner)
        observeFilterView(owner)
    }

    /**
     * Emitting is a suspend call, so it runs in the view model's coroutine scope; it returns
     * quietly when the host has no widget data provider.
     */
    private fun notifyWidgetListSizeChanged(size: Int) {
        viewModel?.viewModelScope?.launch {
            val provider = widgetDataProvider ?: return@launch
            (provider.getEventProvider() as FlowEventProvider<WidgetEvent>).emit(
                WidgetEvent.ListSizeChanged(
                    size = size,
                    type = currentType
                )
            )
        }
    }

    /**
     * Each error value pairs the error with the cached data. A stale cache hands the error to the
     * host and shows a toast only when the host reports it unhandled; with no host provider the
     * result is null, which is not false, so no toast appears.
     */
    private fun observeErrorEvents(lifecycleOwner: LifecycleOwner) {
        viewModel?.getErrorLiveData()?.observe(lifecycleOwner) { error ->
            if (error == null) return@observe

            if (viewModel?.isCacheStale() == true) {
                if (widgetDataProvider?.handleError(
                        error = error.first,
                        type = currentType
                    ) == false
                ) {
                    showToast()
                }
            } else {
                // A fresh cache still shows its list despite the error, so the user sees the last
                // known deposits.
                dataProvider?.setTermDeposits(error.second?.list ?: emptyList())
                val isHasData = error.second?.list?.isNotEmpty() == true
                val isEmpty = !isHasData
                if (!isHasData) {
                    infoPanelLayout?.removeAllViews()
                    infoPanelLayout?.visibility = GONE
                }
                // The button is shown only for data returned with a response code other than 200 or 416
                footerView?.updateVisibility(
                    hasMoreData = error.second?.responseCode != 200 && error.second?.responseCode != 416 && isHasData,
                    isListEmpty = isEmpty
                )
                showToast()
            }
            // Every error path ends the loading state so the view becomes visible again.
            setWidgetVisible(false)
        }
    }

    /**
     * Chips are rebuilt from scratch on every emission; a null value leaves the filter empty.
     */
    private fun observeFilterView(lifecycleOwner: LifecycleOwner) {
        viewModel?.getDataLiveData()?.observe(lifecycleOwner) { chipValues ->
            chipFilter?.clearFilters()
            chipValues?.let {
                chipFilter?.updateFilters(chipValues)
            }
        }
    }

    /**
     * Each cache item refreshes the info panel, the reported size, the shown rows, the title and
     * the footer, then ends loading.
     */
    private fun observeTermDeposits(lifecycleOwner: LifecycleOwner) {
        viewModel?.getItemLiveData()?.observe(lifecycleOwner) { item ->
            if (item == null) return@observe

            updateInfoPanels(item)
            // The host is told the full count before limiting, so eight deposits with max rows 3
            // reports 8 while three rows are shown.
            notifyWidgetListSizeChanged(item.list?.size ?: 0)
            item.list?.let { termDeposits ->
                val limitedTermDeposits = limitItems(termDeposits)
                dataProvider?.setTermDeposits(limitedTermDeposits)
            }
            // The title is only ever revealed here; it goes back to hidden only when the view is
            // rebuilt on attach.
            if (isWidget && item.list?.isNotEmpty() == true) {
                labelLayout?.visibility = VISIBLE
            }
            // The load-more button appears when the fetch failed, except when the partial sync
            // came back empty.
            footerView?.updateVisibility(
                hasMoreData = item.isFailed() && !item.isPartialSyncEmpty(),
                isListEmpty = item.list.isNullOrEmpty()
            )
            setWidgetVisible(false)
        }
    }

    /**
     * True shows the load-more error toast; false only ends the loading state.
     */
    private fun observeToastEvents(lifecycleOwner: LifecycleOwner) {
        viewModel?.getNoticeLiveData()?.observe(lifecycleOwner) { show ->
            if (show == null) return@observe
            if (show) {
                showToast()
            }
            setWidgetVisible(false)
        }
    }


    /**
     * The refresh action reloads deposits from the view model; any other string is routed through
     * RoutingActionIntent, and nothing happens if no intent is resolved.
     */
    private fun handleAction(action: String) {
        if (action == "term_deposit_refresh") {
            findViewTreeLifecycleOwner()?.let { owner ->
                viewModel?.getTermDepositsByRelationType(
                    lifecycleOwner = owner
                )
            }
        } else {
            context?.let {
                RoutingActionIntent.getIntent(it, action)?.let { intent ->
                    it.startActivity(intent)
                }
            }
        }
    }

    /**
     * Opens the manage screen only when both the intent and the row identifier exist, passing the
     * identifier as the "id" extra.
     */
    private fun onTermDepositItemClick(termDeposit: RowLargeListItemData?) {
        val intent = RoutingActionIntent.buildIntentForAction(context, RoutingActionIntent.ACTION.MANAGE_TERM_DEPOSIT)
        if (intent != null && termDeposit != null) {
            termDeposit.identifier?.let { id ->
                intent.putExtra("id", id)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Returns null for a null currency, so the row shows no icon.
     */
    private fun fetchCurrencyIcon(currency: String?): Drawable? {
        return context?.let { ctx ->
            currency?.let { IconUtils.getCurrencyIcon(ctx, it) }
        }
    }

    /**
     * The toast appears only when the context is a MainActivity; other hosts get nothing.
     */
    private fun showToast() {
        (context as? MainActivity)?.showToast(
            packageType = LowCodeController.PACKAGE.BANKING,
            message = BankingLowcodeHelper.localizeText(props.getLoadMoreErrorText() ?: ""),
            toastTime = 1
        )
    }

    /**
     * Only widget mode has a title, and it starts hidden until a non-empty list arrives.
     */
    private fun addTitleLabel() {
        if (isWidget) {
            val layout = LinearLayout(context).also {
                it.orientation = VERTICAL
                it.visibility = GONE
                it.addView(createTitleLabel())
                it.layoutParams = wrapContentParams().apply {
                    setMargins(
                        0,
                        0,
                        0,
                        it.context.resources.getDimension(R.dimen.k).toInt()
                    )
                }
            }
            labelLayout = layout
            addViewWithMargin(layout, true)
        }
    }

    private fun addInfoPanelLayout() {
        addViewWithMargin(createInfoPanelLayout(), true)
    }

    /**
     * The container stays hidden until updateInfoPanels puts a panel into it.
     */
    private fun createInfoPanelLayout() = LinearLayout(context).also { layout ->
        infoPanelLayout = layout
        layout.visibility = GONE
        layout.orientation = VERTICAL
        layout.layoutParams =
            wrapContentParams().also {
                it.setMargins(0, layout.context.resources.getDimension(R.dimen.l).toInt(), 0, layout.context.resources.getDimension(R.dimen.k).toInt())
            }
    }

    /**
     * Building the footer also stores it in footerView, which the observers later update.
     */
    private fun addRowLargeList() {
        rowListView = context.createPanel(
            view = SBSRowLargeListModel(
                packageName = LowCodeController.PACKAGE.BANKING,
                dto = dto,
                context = context,
                data = dataProvider,
                footerView = createFooterView()
            ).createView()
        )
        rowListView?.let {
            addViewWithMargin(it, true)
        }
    }

    /**
     * Full screen gets the tabs and a small spacer in place of the widget title.
     */
    private fun addTabsOrSpacer() {
        if (!isWidget) {
            addView(createTabsView())
            addView(context.createSpace(spaceSize = SBSFoundationViewModelFactory.SBSSpaceSize.SMALLER))
        }
    }

    /**
     * A chip click filters in the view model, which returns the filtered list; that list is
     * reported as the new size and shown directly.
     */
    private fun addCurrencyChips() {
        chipFilter = HorizontalChipFilter(
            ctx = context,
            packageType = packageName,
            headerProps = props.getHeaderTextAccessories(),
            onFilterChipClick = { filterChips ->
                viewModel?.filterByChip(filterChips)?.let {
                    notifyWidgetListSizeChanged(it.size)
                    dataProvider?.setTermDeposits(it)
                }
            }
        ).apply {
            layoutParams = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(context.resources.getDimension(R.dimen.m).toInt(), 0, 0, 0)
            }
            this@TermDepositListView.addView(this)
        }
    }

    /**
     * Clears any previous panel first, so at most one panel is shown per update.
     */
    private fun updateInfoPanels(cacheItem: TermDepositCache.TermDepositItem?) {
        infoPanelLayout?.removeAllViews()
        infoPanelLayout?.visibility = GONE

        props.getInfoPanels()?.let { panels ->
            val panelType = when {
                cacheItem?.isPartialSyncEmpty() == true -> TermDepositPanelType.SYNC
                cacheItem?.isFailed() == true -> TermDepositPanelType.LOADING
                cacheItem?.isEmptySuccess() == true -> TermDepositPanelType.EMPTY
                else -> null
            }

            val panelProps = when (panelType) {
                TermDepositPanelType.SYNC -> panels.getSyncInProgress()
                TermDepositPanelType.LOADING -> panels.getLoadingInProgress()
                TermDepositPanelType.EMPTY -> panels.getEmpty()
                null -> null
            }

            panelProps?.let { props ->
                createInfoPanel(props)?.let { view ->
                    infoPanelLayout?.addView(
                        view,
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                    )
                    if (infoPanelLayout?.visibility == VISIBLE) return
                    infoPanelLayout?.visibility = VISIBLE
                }
            }
        }
    }

    /**
     * Returns null without building anything when the props or the list data provider are missing.
     */
    private fun createInfoPanel(infoPanelProps: InformationPanelProps?): View? {
        val dto = SBSDesignElementDTO(
            DesignElementType.INFO_PANEL.typeName, "", null, Gson().toJsonTree(
                infoPanelProps ?: return null
            ), null
        )
        val dataProvider = dataProvider ?: return null
        return InformationPanelModel(packageName, dto, context, dataProvider).createView()
    }

    /**
     * The title label is bound to the screen's data provider, not to the list's provider.
     */
    private fun createTitleLabel(): View {
        val dto = SBSDesignElementDTO(
            DesignElementType.LABEL.typeName, "", null, Gson().toJsonTree(props.getTitleLabel()), null
        )
        return LabelModel(packageName, dto, context, data).createView()
    }

    private fun createTabsView(): View {
        val dto = SBSDesignElementDTO(
            DesignElementType.LABEL.typeName, "", null, Gson().toJsonTree(TabsProps(false)), null
        )
        // Falls back to an empty plain View if the list provider has not been created yet.
        val dataProvider = dataProvider ?: return View(context)
        return TabsModel(dto, context, dataProvider).createView()
    }

    private fun wrapContentParams(): LayoutParams =
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    // In widget mode the list is cut to the configured row count, capped by the fetch size
    private fun <T> limitItems(list: List<T>): List<T> {
        return if (isWidget) {
            // For example, max rows 5 with fetch size 50 shows 5 rows; max rows 80 shows 50; when
            // the config is missing the cap is 50.
            val limit = props.getMaxRows()
            val maxNumber =
                SBSFoundation.getLowCodeConfig()?.dailyBankingConfig?.termDepositsFetchSize ?: 50
            list.take(limit.coerceAtMost(maxNumber))
        } else {
            list
        }
    }

    /**
     * Both footer buttons use the view-all label for text and locator. Load more reloads from the
     * view model cache, and manage all opens the term deposits screen when its intent resolves.
     */
    private fun createFooterView(): View {
        return WidgetFooterView(
            ctx = context,
            packageType = LowCodeController.PACKAGE.BANKING,
            loadMoreConfig = WidgetFooterView.LoadMoreConfig(
                text = props.getViewAllLabel(),
                locator = props.getViewAllLabel(),
                onClickHandler = {
                    findViewTreeLifecycleOwner()?.let { owner -> viewModel?.reloadFromCache(owner) }
                }),
            manageAllConfig = WidgetFooterView.ManageAllConfig(
                text = props.getViewAllLabel(),
                locator = props.getViewAllLabel(),
                onClickHandler = {
                    val intent = RoutingActionIntent.buildIntentForAction(context, RoutingActionIntent.ACTION.TERM_DEPOSITS)
                    if (intent != null) {
                        context.startActivity(intent)
                    }
                }
            )).apply {
            setFooterViewType(type = currentType)
            footerView = this
        }

    }

    /**
     * True hides the whole view while loading and false shows it; the host is told the same state
     * with the current footer type.
     */
    private fun setWidgetVisible(showLoading: Boolean) {
        visibility = if (showLoading) GONE else VISIBLE
        widgetDataProvider?.handleLoadingState(showLoading, currentType)
    }

    /**
     * Selects which of the three configured info panels updateInfoPanels shows.
     */
    private enum class TermDepositPanelType {
        SYNC, LOADING, EMPTY
    }

}
