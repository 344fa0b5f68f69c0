/*
 * Builds a vertical screen section that shows a paged list of transactions, with an optional
 * search input and filter chips, and below it empty, error, sync-warning and loading panels.
 * Construction parses list properties from the design element's JSON and takes callbacks from the
 * screen's data provider. It then builds the child views in a fixed order and defers view-model
 * setup until the view is attached to a window. Responses from TransactionsListViewModel flow into
 * showPageResponse, which switches panel visibility and fills the adapter, while scroll-end events
 * request further pages. Behaviour differs between a search mode and a non-search mode, chosen by
 * whether data is a SearchTransactionDataProvider.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.list.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.transaction.view.transaction.TransactionListAdapter
import com.lornedor.banking.application.banking.transaction.view.transaction.list.SearchTextFieldClickHandler
import com.lornedor.banking.application.banking.transaction.view.transaction.list.TransactionPartitioner
import com.lornedor.banking.application.banking.transaction.view.transaction.list.ViewHolderClickHandler
import com.lornedor.banking.application.banking.transaction.view.transaction.search.TransactionFiltersView
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionFiltersViewModel
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionsListViewModel
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionsPageResponse
import com.lornedor.banking.core.banking.accounts.controller.SearchTransactionDataProvider
import com.lornedor.banking.core.banking.accounts.controller.TransactionsDataProvider
import com.lornedor.banking.core.banking.accounts.controller.TransactionsHomeScreenDataProvider
import com.lornedor.banking.core.banking.accounts.entities.lowcode.TransactionListProps
import com.lornedor.components.atoms.SBSPanel
import com.lornedor.components.atoms.SBSProgressIndicator
import com.lornedor.components.molecules.SBSInformationPanel
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.SearchDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.searchinput.SearchInputModel
import org.koin.java.KoinJavaComponent

/**
 * The lateinit fields listAdapter, recyclerView and emptyTransactionsPanel are assigned by the
 * builder methods called from init, so nothing may read them before those builders have run.
 */
class TransactionListView(
  private val designElement: SBSDesignElementDTO,
  private val context: Context,
  val data: ViewModelFactory.ScreenDataProvider
) : LinearLayout(context) {

  /**
   * Only observed in search mode; each emission updates the filter chips and asks the list view
   * model to reapply the filters.
   */
  private val filterViewModel: TransactionFiltersViewModel by KoinJavaComponent.inject(
    TransactionFiltersViewModel::class.java
  )

  /**
   * Data structure for of the transactions list.
   */
  private val viewModel: TransactionsListViewModel by KoinJavaComponent.inject(
    TransactionsListViewModel::class.java
  )

  /**
   * Adapter for the transaction list.
   */
  private lateinit var listAdapter: TransactionListAdapter

  /**
   * View used when the list of transactions is not available.
   */
  private lateinit var emptyTransactionsPanel: TransactionsEmptyPanel

  /**
   * View used when an error occurred.
   */
  private var errorView: View? = null

  /**
   * View used when an error occurred.
   */
  private var syncInfoPanel: SBSInformationPanel? = null

  /**
   * List of transactions.
   */
  private lateinit var recyclerView: TransactionRecyclerView

  /**
   * Loading indicator.
   */
  private var progressIndicator: View? = null

  /**
   * View used when items list is available.
   */
  private var panelView: View? = null

  /**
   * Floating button of the screen, used to scroll back to the top of the list.
   */
  private var loadingView: View? = null

  /**
   * View used for the filters list.
   */
  private var filtersView: TransactionFiltersView? = null

  /**
   * Data provider needed for search functions.
   */
  private val searchTransactionDataProvider = data as? SearchTransactionDataProvider

  /**
   * Click handler for the transaction items.
   */
  private var viewHolderClickHandler: ViewHolderClickHandler? = null

  /**
   * Search function click handler.
   */
  private var searchClickHandler: SearchTextFieldClickHandler? = null

  /**
   * Used for the search feature.
   */
  private val searchDataProvider = object : SearchDataProvider {
    // Debounces typing: each call drops any pending runnable on this view's handler and schedules
    // a new one after the configured search delay, so only the last keyword typed within that
    // window reaches the view model.
    override fun search(keyword: String) {
      // Maps an empty keyword to null so the view model gets no keyword rather than an empty one;
      // for example "" becomes null and "abc" stays "abc".
      val key = keyword.ifEmpty { null }
      handler.removeCallbacksAndMessages(null)
      handler.postDelayed(
        {
          // Rows are cleared and the spinner shown before the request, so old results are not
          // visible while the new search loads.
          listAdapter.clearTransactions()
          setProgressIndicatorVisible(true)
          viewModel.search(key)
        },
        ApplicationConfiguration.getInstance().getSearchDelay().toLong()
      )
    }

    // Delegates to the provider's optional callback; on a non-search screen the provider is null
    // and nothing happens.
    override fun cancelSearch() {
      searchTransactionDataProvider?.cancelSearch?.invoke()
    }

    // Refreshing does not rerun the query; it reopens the search entry point through openSearch.
    override fun refreshSearch() {
      openSearch()
    }

    // Only logs a debug message; no results are cleared here.
    override fun clearSearchResults() {
      SBSLogger.debug(
        TransactionListView::class.simpleName ?: "",
        "imageIconClickAction"
      )
    }
  }

  /**
   * Properties of the list, read from the design element.
   */
  private var listProps: TransactionListProps =
    Gson().fromJson(
      designElement.props,
      TransactionListProps::class.java
    )

  /**
   * Order matters: the provider's callbacks are captured first because getRecyclerView, reached
   * through getTransactionListPanel below, hands viewHolderClickHandler to the adapter and
   * loadingView to the scroll listener.
   */
  init {
    // Defines callbacks
    var cbsIdentifier: String? = null
    val homeProvider = data as? TransactionsDataProvider

    homeProvider?.apply {
      viewHolderClickHandler = onTransactionSelected
      searchClickHandler = searchTextFieldClickHandler
      cbsIdentifier = homeProvider.account?.cbsIdentifier
      loadingView = fab

      (context as? LifecycleOwner)?.let {
        // Each fab event scrolls the list back to the top and hides the fab; the lambda reads
        // recyclerView, which is assigned further down in this block, and is registered only when
        // the context itself is a LifecycleOwner.
        fabEventLiveData?.observe(it) {
          recyclerView.smoothScrollToPosition(0)
          loadingView?.visibility = View.GONE
        }
      }
    }

    // setupViewModel needs a lifecycle owner from the view tree, which is looked up from the
    // attached hierarchy, so setup waits for attachment when the view is not yet in a window.
    if (isAttachedToWindow) {
      setupViewModel(cbsIdentifier)
    } else {
      addOnAttachStateChangeListener(
        object : OnAttachStateChangeListener {
          override fun onViewAttachedToWindow(v: View) {
            // The listener removes itself before running setup, so a later detach and reattach
            // does not register observers a second time.
            removeOnAttachStateChangeListener(this)
            setupViewModel(cbsIdentifier)
          }

          override fun onViewDetachedFromWindow(v: View) {}
        }
      )
    }

    orientation = LinearLayout.VERTICAL

    // Children stack top to bottom in this order: list panel, an optional spacer in search mode,
    // then the empty, error, sync and progress views, all of which start as GONE.
    addView(this.getTransactionListPanel(), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

    if (hasSearchProvider()) {
      addView(createSpace(context))
    }

    addView(this.getEmptyViewLayout(), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    addView(this.getErrorViewLayout(), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    addView(
      this.getTransactionSyncPanelView(),
      LayoutParams.MATCH_PARENT,
      LayoutParams.WRAP_CONTENT
    )

    addView(this.getProgressIndicator(), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

    tag = 1
  }

  /**
   * Unlike the other builders this one has no reuse check; every call creates a new panel and
   * replaces emptyTransactionsPanel.
   */
  private fun getEmptyViewLayout(): View {
    val panel = TransactionsEmptyPanel(
      context,
      listProps,
      hasSearchProvider()
    )

    panel.visibility = View.GONE
    emptyTransactionsPanel = panel
    return panel
  }

  private fun getErrorViewLayout(): View {
    // Returns the already built panel on repeat calls; the error text is taken from
    // listProps.errorLabel, and when that is null the panel stays unconfigured.
    if (errorView != null) return errorView!!

    val errorPanel = SBSInformationPanel(context)
    errorPanel.visibility = View.GONE

    /* Error label always loaded from low code */
    listProps.errorLabel?.let {
      errorPanel.configure(
        BankingLowcodeHelper.localizeText(it),
        SBSInformationPanel.PanelType.ERROR
      )
    }

    errorView = errorPanel
    return errorPanel
  }

  /**
   * The spinner sits centred inside a RelativeLayout, and it is this wrapper that
   * setProgressIndicatorVisible shows and hides.
   */
  private fun getProgressIndicator(): View {
    if (null != progressIndicator) return progressIndicator!!

    val errorLayout = RelativeLayout(context)
    errorLayout.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    errorLayout.gravity = Gravity.CENTER
    errorLayout.visibility = View.GONE

    val progressBar = SBSProgressIndicator(context, null)
    errorLayout.addView(progressBar, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    progressIndicator = errorLayout

    return errorLayout
  }

  /**
   * Creates and stores both the adapter and the recycler; the click handler and loadingView
   * captured here must already have been set by init.
   */
  private fun getRecyclerView(): TransactionRecyclerView {
    val partitioner = TransactionPartitioner(
      ApplicationConfiguration.getInstance().getAppTitle()
    )
    listAdapter =
      TransactionListAdapter(
        listProps,
        designElement.mappings,
        partitioner,
        viewHolderClickHandler
      )
    val recyclerView = TransactionRecyclerView(context, null)
    val layoutManager = LinearLayoutManager(context)
    recyclerView.adapter = listAdapter
    recyclerView.isNestedScrollingEnabled = true
    recyclerView.layoutManager = layoutManager
    recyclerView.layoutParams =
      LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f)

    recyclerView.clipToPadding = false
    recyclerView.tag = arrayOf<Any>("nestedRecyclerView", 1)

    UniqueLocatorUtils.setUniqueLocator(recyclerView, R.string.banking_transactions_list_locator)

    // Pagination: at scroll end the next page is requested only when the adapter is not already
    // loading and the last response reported more data. The adapter's loading flag blocks repeated
    // requests until showPageResponse clears it. Once no data remains, the loading state is
    // cleared and the fab may appear.
    recyclerView.addOnScrollEndListener(loadingView) {
      val transList = ((recyclerView.adapter as TransactionListAdapter))

      if (!transList.isLoading() && this.recyclerView.hasMoreData) {
        transList.setLoading(true)
        viewModel.loadNextPage()
      } else if (!this.recyclerView.hasMoreData) {
        transList.setLoading(false)
        recyclerView.allowFabVisible = true
      }
    }

    this.recyclerView = recyclerView

    return recyclerView
  }

  /**
   * Wraps listProps.searchInput props in a synthetic design element so the shared search input can
   * be built from them; typed text is routed to searchDataProvider above.
   */
  private fun getSearchViewPanel(): View {
    val searchInputDTO = SBSDesignElementDTO(
      "",
      null,
      null,
      listProps.searchInput.props,
      null,
      null
    )

    val model = SearchInputModel(
      LowCodeController.PACKAGE.BANKING,
      searchInputDTO,
      context,
      data
    )
    model.setStartMargin(
      leftMargin = context.resources.getDimension(R.dimen.banking_horizontal_margin).toInt(),
      rightMargin = context.resources.getDimension(R.dimen.banking_horizontal_margin).toInt()
    )
    model.setSearchDataProvider(searchDataProvider)

    // In search mode the search hint is used as the accessibility action text, otherwise the
    // filter hint.
    val hintAction = context.resources.getString(
      if (searchTransactionDataProvider != null) R.string.banking_search_hint_action
      else R.string.banking_filter_hint_action
    )
    val view = model.getView()
    model.setContentDescriptions(view, hintAction)

    return view
  }

  /**
   * The view is kept in filtersView so the filters observer in setupViewModel can update its
   * chips; it is built only when filters are configured and the screen is in search mode.
   */
  private fun getTransactionFiltersViewPanel(): TransactionFiltersView {
    // Callback that shows or hides the search progress bar
    val showHideProgressLiveData =
      searchTransactionDataProvider?.showHideProgressBar

    val transactionFilterView = TransactionFiltersView(
      context,
      listProps,
      showHideProgressLiveData,
      (data as? TransactionsDataProvider)?.account?.currency
    )

    /** Kept to update the filter chips */
    filtersView = transactionFilterView
    return transactionFilterView
  }

  /**
   * The search input and filters sit inside the same panel as the recycler, so hiding this panel
   * also hides them.
   */
  private fun getTransactionListPanel(): View {
    val panel = SBSPanel(context, null)
    panel.setStyle("light")

    val panelContent = LinearLayout(context)
    panelContent.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    panelContent.orientation = LinearLayout.VERTICAL
    panelContent.addView(createSpace(context))

    // searchInputVisibility is nullable, and a null value hides the search input just like false
    // does.
    if (listProps.searchInputVisibility == true) {
      panelContent.addView(this.getSearchViewPanel())
      panelContent.addView(createSpace(context))
    }
    if (listProps.filters?.isNotEmpty() == true && hasSearchProvider()) {
      panelContent.addView(this.getTransactionFiltersViewPanel())
      panelContent.addView(createSpace(context))
    }
    val transactionListPanel = LinearLayout(context)
    transactionListPanel.orientation = LinearLayout.VERTICAL
    transactionListPanel.layoutParams =
      LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    val recycler = this.getRecyclerView()
    transactionListPanel.addView(recycler, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    panelContent.addView(transactionListPanel)
    panel.addView(panelContent)

    panel.visibility = View.GONE
    panelView = panel
    return panel
  }

  private fun getTransactionSyncPanelView(): View {
    if (syncInfoPanel != null) return syncInfoPanel as SBSInformationPanel
    val errorPanel = SBSInformationPanel(context)
    errorPanel.visibility = View.GONE

    errorPanel.setButtonOnClickListener {
      // When the configured action matches the built-in try-again-sync action name, the panel is
      // hidden, the host's progress bar is shown and the first page is reloaded in place. Any
      // other action string goes to the host's syncErrorTryAgainHandling. A null syncError or
      // action does nothing.
      if (listProps.syncError?.tryAgainSyncAction == RoutingActionIntent.ACTION.TRANSACTION_TRY_AGAIN_SYNC.actionName) {
        errorPanel.visibility = View.GONE
        val showProgressBar = (data as? TransactionsHomeScreenDataProvider)?.showProgressBar
        showProgressBar?.invoke(true)
        viewModel.loadFirstPage()
      } else {
        listProps.syncError?.tryAgainSyncAction?.let {
          (data as? TransactionsHomeScreenDataProvider)?.syncErrorTryAgainHandling?.invoke(it)
        }
      }
    }
    syncInfoPanel = errorPanel
    return errorPanel
  }

  /**
   * There are three cases: a first response from the initial load, a search or a filter change; an
   * error on a later page; and a success on a later page. A first success replaces the adapter's
   * rows, while a later success appends to them.
   */
  private fun showPageResponse(resp: TransactionsPageResponse) {
    if (resp.isFirstResponse) {
      // Hides whichever progress bar the host exposes, the home one or the search one.
      if (!hasSearchProvider()) {
        (data as? TransactionsHomeScreenDataProvider)?.showProgressBar?.invoke(false)
      } else {
        searchTransactionDataProvider?.showHideProgressBar?.invoke(false)
      }

      if (resp is TransactionsPageResponse.Error) {
        setProgressIndicatorVisible(false)
        // If the view model maps the exception to a panel type and message, the sync info panel
        // shows it. Otherwise each provider type is tried: a home host gets showErrorPanel(true),
        // a search host showErrorPanel(false), and each host's errorHandler then receives the
        // exception.
        viewModel.toErrorPanel(resp.exception)?.let { showInfoPanel(it) }
          ?: run {
            (data as? TransactionsHomeScreenDataProvider)?.apply {
              showErrorPanel(true)
              errorHandler.invoke(resp.exception)
            }

            searchTransactionDataProvider?.apply {
              showErrorPanel(false)
              errorHandler?.invoke(resp.exception)
            }
          }
      } else {
        val syncSuccessResp = resp as TransactionsPageResponse.Success
        // Without search, the list panel and empty panel exclude each other by item count. With
        // search, the list panel stays visible so the search input inside it remains usable, and
        // the empty panel appears beneath it.
        if (!hasSearchProvider()) {
          setTransactionPanelVisible(syncSuccessResp.items.isNotEmpty())
          setEmptyPanelVisible(syncSuccessResp.items.isEmpty())
        } else {
          hideErrorView()
          setTransactionPanelVisible(true)
          setProgressIndicatorVisible(false)
          setEmptyPanelVisible(syncSuccessResp.items.isEmpty())
        }

        recyclerView.apply {
          this.hasMoreData = syncSuccessResp.hasMoreData
          loadingView?.visibility = View.GONE
          // The fab is allowed only when the page holds more than HOME_SCREEN_PAGE_SIZE items; for
          // example 25 items gives true and 20 gives false.
          this.allowFabVisible = syncSuccessResp.items.size > HOME_SCREEN_PAGE_SIZE
        }

        // Clearing before adding makes a new search or filter result replace the old rows instead
        // of extending them.
        listAdapter.clearTransactions()
        listAdapter.addTransactions(syncSuccessResp.items)
      }
    } else if (resp is TransactionsPageResponse.Error) {
      searchTransactionDataProvider?.showHideProgressBar?.invoke(false)
      (data as? TransactionsHomeScreenDataProvider)?.apply {
        showErrorPanel(true)
        errorHandler.invoke(resp.exception)
      }

      searchTransactionDataProvider?.apply {
        showErrorPanel(false)
        errorHandler?.invoke(resp.exception)
      }
    } else {
      searchTransactionDataProvider?.showHideProgressBar?.invoke(false)
      val syncSuccessResp = resp as TransactionsPageResponse.Success
      recyclerView.apply {
        this.hasMoreData = syncSuccessResp.hasMoreData
        this.allowFabVisible = syncSuccessResp.items.size > HOME_SCREEN_PAGE_SIZE
      }

      val adapter = recyclerView.adapter as TransactionListAdapter
      // Clearing the loading flag lets the next scroll end request another page.
      adapter.setLoading(false)

      listAdapter.addTransactions(syncSuccessResp.items)

      if (hasSearchProvider()) {
        hideErrorView()
        // In search mode the empty panel reflects the adapter's total item count after appending,
        // not just the size of this page.
        setEmptyPanelVisible(listAdapter.itemCount == 0)
        setProgressIndicatorVisible(false)
      }
    }
  }

  private fun showInfoPanel(infoPair: Pair<SBSInformationPanel.PanelType, String>) {
    setTransactionPanelVisible(false)
    // The Try Again label is shown only for a WARNING panel whose syncError sets
    // tryAgainSyncVisibility to true; an ERROR panel gets an empty button text even when
    // visibility is true.
    val actionText = if (infoPair.first == SBSInformationPanel.PanelType.WARNING &&
      listProps.syncError?.tryAgainSyncVisibility == true
    ) {
      /*
      * In case of warning panel, the 'Try Again' button rendering depends on the
      * value provided in JSON configuration */
      val tryAgainSyncLabel = listProps.syncError?.tryAgainSyncLabel ?: EMPTY_STRING
      BankingLowcodeHelper.localizeText(tryAgainSyncLabel)
    } else EMPTY_STRING

    syncInfoPanel?.configure(infoPair.second, infoPair.first, buttonText = actionText)
    syncInfoPanel?.setVisibility(View.VISIBLE)
  }

  private fun openSearch() {
    // The activity for the "transactions_search" routing intent is started when the handler call
    // yields null, including when no handler is set; a null intent starts nothing.
    searchClickHandler?.onSearchTextFieldClick() ?: run {
      val intent = RoutingActionIntent.getIntent(
        context,
        "transactions_search"
      )

      intent?.let {
        context.startActivity(it)
      }
    }
  }

  private fun hideErrorView() {
    errorView?.setVisibility(View.GONE)
    // The recycler is made visible again because showErrorPanel(false) hides it in search mode.
    setRecyclerVisible(true)
  }

  /**
   * Used to display an error view in case transactions request failed.
   * @param hidePanelView is true if the transaction panel view should be hidden.
   */
  private fun showErrorPanel(hidePanelView: Boolean) {
    errorView?.setVisibility(View.VISIBLE)
    setProgressIndicatorVisible(false)

    if (hidePanelView) setTransactionPanelVisible(false)
    else setRecyclerVisible(false)
  }

  /**
   * Show or hide the empty transaction panel.
   * @param show is true if the empty view should be visible.
   */
  private fun setEmptyPanelVisible(show: Boolean) {
    emptyTransactionsPanel.setVisibility(if (show) View.VISIBLE else View.GONE)
  }

  /**
   * Show or hide the transaction panel.
   * @param show is true if the transaction panel should be visible.
   */
  private fun setTransactionPanelVisible(show: Boolean) {
    panelView?.setVisibility(if (show) View.VISIBLE else View.GONE)
  }

  private fun setupViewModel(cbsIdentifier: String?) {
    findViewTreeLifecycleOwner()?.let {
      // The response observer is registered before initialize so the first response is handled; if
      // no lifecycle owner is found, nothing is observed or initialised.
      viewModel.responses.observe(it) { resp: TransactionsPageResponse ->
        showPageResponse(resp)
      }

      (data as? TransactionsHomeScreenDataProvider)?.showProgressBar?.invoke(true)

      // cbsIdentifier comes from the home provider's account and is null when data is not a
      // TransactionsDataProvider.
      viewModel.initialize(cbsIdentifier)

      if (hasSearchProvider()) {
        // Each filter change shows the search progress bar and reapplies the filters; the result
        // comes back through the responses observer above.
        filterViewModel.filters.observe(it) { filters ->
          filtersView?.updateChip(filters?.latestUpdatedFilterType, filters?.filterStates)
          searchTransactionDataProvider?.showHideProgressBar?.invoke(true)
          viewModel.applyFilters(filters?.filterStates)
        }
      }
    }
  }

  /**
   * Show or hide the progress bar loading indicator.
   * @param show is true if the loading indicator should be visible.
   */
  private fun setProgressIndicatorVisible(show: Boolean) {
    progressIndicator?.setVisibility(if (show) View.VISIBLE else View.GONE)
  }

  /**
   * Show or hide the transactions recycler view.
   * @param show is true if the list should be visible.
   */
  private fun setRecyclerVisible(show: Boolean) {
    // The guard avoids an UninitializedPropertyAccessException should visibility be changed before
    // getRecyclerView has run.
    if (this::recyclerView.isInitialized) {
      recyclerView.visibility = if (show) View.VISIBLE else View.GONE
    }
  }

  /**
   * Search mode is defined solely by data being a SearchTransactionDataProvider.
   */
  private fun hasSearchProvider() = searchTransactionDataProvider != null

  companion object {
    /**
     * Item count that a page must exceed before allowFabVisible is set.
     */
    private const val HOME_SCREEN_PAGE_SIZE = 20
    private const val EMPTY_STRING = ""
  }
}
