/*
 * Builds a vertical low-code payee selection panel and serves as the search callback for the
 * search input inside it. At construction it parses the element's JSON props. The init block takes
 * the beneficiaries, callbacks and flags from whichever of three screen data provider types it
 * receives. buildView then adds an optional divider, a send-money row, a search input, recent
 * payees and the payee list, in that order. Searching filters the stored beneficiaries, swaps the
 * list adapter and toggles no-result views, so buildView must run before any search callback.
 */
package com.lornedor.banking.application.banking.payees.view.list

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.google.gson.Gson
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.payees.controller.PayeeListScreenDataProvider
import com.lornedor.banking.core.banking.payees.controller.SearchPayeeDataProvider
import com.lornedor.banking.core.banking.payees.controller.SelectPayeeByPaymentTypeScreenDataProvider
import com.lornedor.banking.core.banking.payees.entities.lowcode.PayeeListProps
import com.lornedor.components.molecules.SBSRowDetail
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.SearchDataProvider
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createDivider
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.searchinput.SearchInputModel

class SelectPayeeModel(
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private var data: ViewModelFactory.ScreenDataProvider,
) : SBSDesignElementModel, SearchDataProvider {
    /**
     * Gson parses dto.props here. Property initializers run before the init block at the bottom,
     * so these props are ready before any provider wiring.
     */
    private var payeeListProps: PayeeListProps =
        Gson().fromJson(dto.props, PayeeListProps::class.java)
    /**
     * Assigned only in init, and only when the provider returns a non-null list. addSearchInput
     * and search read it, so reading it before it is set throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var beneficiaryList: List<Beneficiary>
    private lateinit var listener: (beneficiary: Beneficiary) -> Unit
    private lateinit var sendMoneyButtonListener: () -> Unit
    /**
     * Set only by the payment-type and payee-list providers; refreshSearch invokes it.
     */
    private lateinit var goToSearchScreen: () -> Unit
    private var showSendMoneyButton: Boolean = false
    private var showSeparator: Boolean = false
    private lateinit var refreshView: () -> Unit
    /**
     * Set only by SearchPayeeDataProvider; cancelSearch invokes it.
     */
    private lateinit var cancelSearch: () -> Unit
    /**
     * Assigned in addPayeeList during buildView. search and updateVisibility dereference it, so
     * neither works before buildView.
     */
    private lateinit var payeeListModel: PayeeListModel
    /**
     * Created only outside search mode and when the send-money button is hidden. The non-search
     * branch of updateVisibility hides it only when it has been created.
     */
    private lateinit var recentPayeeListModel: RecentPayeeListModel
    /**
     * When true, the layout drops the divider, recent payees, list margins and search padding, and
     * the search input gets the search hint instead of the filter hint.
     */
    private var searchMode = false

    /**
     * Returns null when the props have no searchInput, and addSearchInput then adds nothing. The
     * new DTO carries only the search input's own props.
     */
    private fun createSearchInputView(): View? =
        payeeListProps.searchInput?.let { searchInputDefinition ->
            val dto = SBSDesignElementDTO(
                "",
                null,
                null,
                searchInputDefinition.props,
                null,
                null,
            )
            val model =
                SearchInputModel(LowCodeController.PACKAGE.BANKING, dto, context, data)
            // Registers this model, so typing, clearing and cancelling in the input call back into
            // search, clearSearchResults, refreshSearch and cancelSearch.
            model.setSearchDataProvider(this)
            val renderedView = model.getView()

            val resourceId =
                if (searchMode) {
                    R.string.banking_search_hint_action
                } else {
                    R.string.banking_filter_hint_action
                }
            val hint = context.resources.getString(resourceId)
            model.setContentDescriptions(renderedView, hint)
            renderedView
        }

    // Visibility of the views shown when the search finds nothing
    private fun visibilityOf(hasResults: Boolean) = when {
        hasResults ->
            View.GONE
        else ->
            View.VISIBLE
    }

    /**
     * Example with no results outside search mode: the list is GONE, the title is GONE, the
     * no-results subtitle is VISIBLE and the recent payees are hidden.
     */
    private fun updateVisibility(hasResults: Boolean, updatedProps: PayeeListProps) {
        val singlePayeeList = payeeListModel.payeeList

        singlePayeeList.visibility = when {
            hasResults ->
                View.VISIBLE
            else ->
                View.GONE
        }
        val noResultsVisibility = visibilityOf(hasResults)
        when {
            searchMode -> {
                // In search mode only the not-found panel changes; the title and subtitle are left
                // as they are.
                payeeListModel.payeesNotFoundPanel.visibility = noResultsVisibility
            }
            else -> {
                payeeListModel.payeeListTitle.apply {
                    // The title text is reset from the props on every call. A missing
                    // payeeListResultTitle is localized as an empty key.
                    text = BankingLowcodeHelper.localizeText(
                        updatedProps.payeeListResultTitle ?: ""
                    )
                    visibility = when {
                        hasResults -> View.VISIBLE
                        else -> View.GONE
                    }
                }

                payeeListModel.payeeListNoResultsSubtitle.visibility = noResultsVisibility
                // The guard is needed because recentPayeeListModel exists only outside search mode
                // with the send-money button hidden.
                if (::recentPayeeListModel.isInitialized) {
                    recentPayeeListModel.recentPayeeListLayout.visibility = View.GONE
                }
            }
        }
    }

    /**
     * An empty query restores the full view through refreshView instead of filtering. refreshView
     * is only set for PayeeListScreenDataProvider and SearchPayeeDataProvider; without it an empty
     * query matches every payee.
     */
    override fun search(search: String) {
        // "ann" filters the list. An empty query with refreshView set restores the full view. An
        // empty query without refreshView falls through to the filter, where contains("") is true.
        if (search.isNotEmpty() || !::refreshView.isInitialized) {
            val searchResults =
                beneficiaryList.filter {
                    // ignoreCase is true, so "ann" matches "Joanne". A payee with a null
                    // accountHolder never matches, even for an empty query.
                    it.attributes.accountHolder?.contains(search, true) ?: false
                }

            if (searchResults.isNotEmpty()) {
                // Each non-empty result gets fresh rows from updateRows and a new adapter that
                // shares the same selection listener.
                payeeListModel.payeeList.apply {
                    val inflatedViews =
                        payeeListModel.updateRows(searchResults)
                    this.adapter =
                        PayeesListAdapter(
                            searchResults,
                            inflatedViews,
                            payeeListProps.itemTemplate,
                            listener
                        )
                }

                updateVisibility(true, payeeListProps)
            } else {
                // With no matches the old adapter stays in place; only the visibility changes,
                // which hides the list.
                updateVisibility(false, payeeListProps)
            }
        } else {
            refreshView.invoke()
        }
    }

    /**
     * Needs refreshView, which only the payee-list and search providers set.
     */
    override fun clearSearchResults() {
        refreshView.invoke()
    }

    /**
     * Needs goToSearchScreen, which only the payment-type and payee-list providers set.
     */
    override fun refreshSearch() {
        goToSearchScreen.invoke()
    }

    /**
     * Needs cancelSearch, which only SearchPayeeDataProvider sets.
     */
    override fun cancelSearch() {
        cancelSearch.invoke()
    }

    private fun addSeparator(layout: LinearLayout) {
        if (!searchMode) {
            // showSendMoneyButton is set only by the payment-type provider. For the payee-list
            // provider it stays false, so showSeparator alone decides whether the divider appears.
            if (showSeparator && !showSendMoneyButton) {
                layout.addView(layout.context.createDivider())
                layout.addView(layout.context.createSpace(SBSFoundationViewModelFactory.SBSSpaceSize.MEDIUM))
            }
        }
    }

    private fun addPayeeList(layout: LinearLayout) {
        // This call creates payeeListModel, which search later depends on.
        payeeListModel = PayeeListModel(dto, layout.context, data)
        val payeesListView = payeeListModel.createView()
        if (!searchMode) {
            // Horizontal margins are applied only outside search mode.
            payeesListView.layoutParams = createMarginParams(
                margin = payeesListView.resources.getDimension(R.dimen.banking_horizontal_margin).toInt()
            )
        }
        layout.addView(payeesListView)
    }

    private fun addRecentPayees(layout: LinearLayout) {
        if (!searchMode) {
            if (!showSendMoneyButton) {
                // This is the only place recentPayeeListModel is created.
                recentPayeeListModel = RecentPayeeListModel(dto, layout.context, data)
                val recentPayeesView = recentPayeeListModel.buildView()
                recentPayeesView.layoutParams =
                    createMarginParams(margin = recentPayeesView.resources.getDimension(R.dimen.banking_horizontal_margin).toInt())
                layout.addView(recentPayeesView)
                layout.addView(layout.context.createSpace())
            }
        }
    }

    private fun addSearchInput(layout: LinearLayout) {
        // With no beneficiaries, no search input is shown.
        if (beneficiaryList.isNotEmpty()) {
            createSearchInputView()?.also { searchView ->
                layout.addView(searchView)
                if (!searchMode) {
                    // Outside search mode, only the horizontal padding changes to
                    // banking_list_margin; the vertical padding is kept.
                    searchView.setPadding(
                        layout.resources.getDimension(R.dimen.banking_list_margin).toInt(),
                        searchView.paddingTop,
                        layout.resources.getDimension(R.dimen.banking_list_margin).toInt(),
                        searchView.paddingBottom
                    )
                }

                layout.addView(layout.context.createSpace())
            }
        }
    }

    @Suppress("detekt:UnsafeCallOnNullableType")
    private fun createMarginParams(margin: Int): LinearLayout.LayoutParams =
        LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // Only the left and right margins are set; top and bottom stay 0.
            setMargins(margin, 0, margin, 0)
        }

    private fun createSendMoneyButton(): View {
        val newDetailsRow = SBSRowDetail(context, null)
        // A missing title falls back to an empty localization key, and a missing icon name falls
        // back to an empty icon name.
        newDetailsRow.setTextViewAttributes(
            SBSRowDetail.Accessory.START_TOP_TEXT,
            SBSRowDetail.TextViewAttributes(
                LocalizationUtils.getLocalizedString(
                    LowCodeController.PACKAGE.BANKING,
                    payeeListProps.addPayeeButtonProps?.title ?: ""
                ),
                color = SBSColorMapper.getColor(payeeListProps.addPayeeButtonProps?.titleColor),
                typography = payeeListProps.addPayeeButtonProps?.typography
            )
        )
        newDetailsRow.setAccessoryText(SBSRowDetail.Accessory.START_TOP_TEXT)

        newDetailsRow.setAccessoryImageAttribute(
            SBSRowDetail.Accessory.START_IMAGE,
            SBSRowDetail.ImageViewAttribute(
                imageDrawable =
                    IconUtils.getIconDrawable(
                        newDetailsRow.context,
                        payeeListProps.addPayeeButtonProps?.startImage ?: ""
                    ),
                imageSize = SBSRowDetail.SBSRowDetailImageSize.Tiny,
                tintColor =
                    SBSColorMapper.getColor(
                        payeeListProps.addPayeeButtonProps?.startImageColor
                    ),
            )
        )

        return newDetailsRow
    }

    private fun addSendMoneyButton(layout: LinearLayout) {
        if (showSendMoneyButton) {
            createSendMoneyButton().apply {
                layoutParams = createMarginParams(
                    margin = resources.getDimension(R.dimen.banking_horizontal_margin).toInt()
                )
                // Clicks go to the provider's addPayeeListener, captured in init.
                setOnClickListener { sendMoneyButtonListener.invoke() }
                layout.addView(this)
            }
        }
    }

    /**
     * The add calls set the top-to-bottom order. Example for a non-search payee-list provider with
     * showSeparator true and three payees: divider and space, no button, search input and space,
     * recent payees and space, then the list.
     */
    fun buildView(): View {
        val layout = LinearLayout(context)
        layout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layout.orientation = LinearLayout.VERTICAL
        layout.tag = 1

        // When ThemeConfig.dividerColor is null, the background falls back to the mapped
        // "white.white" color.
        layout.setBackgroundColor(ThemeConfig.dividerColor ?: SBSColorMapper.getColor("white.white"))
        addSeparator(layout)
        addSendMoneyButton(layout)
        addSearchInput(layout)
        addRecentPayees(layout)
        addPayeeList(layout)

        return layout
    }

    companion object {}

    /**
     * This block sits after the property initializers so its assignments survive. If it were moved
     * above them, declarations such as searchMode = false would overwrite the values it sets.
     */
    init {
        // The three checks are independent. A provider implementing several of these types has
        // listener and other fields overwritten by the later blocks. Because data is a var, no
        // smart cast applies, so each access repeats the explicit cast.
        if (data is SelectPayeeByPaymentTypeScreenDataProvider) {
            (data as SelectPayeeByPaymentTypeScreenDataProvider).beneficiaryList?.let {
                // filterIsInstance drops any elements that are not Beneficiary.
                beneficiaryList = it.filterIsInstance<Beneficiary>()
            }
            listener = { (data as SelectPayeeByPaymentTypeScreenDataProvider).onPayeeSelected(it) }
            sendMoneyButtonListener =
                (data as SelectPayeeByPaymentTypeScreenDataProvider).addPayeeListener
            goToSearchScreen = (data as SelectPayeeByPaymentTypeScreenDataProvider).performSearch
            // Only this provider can enable the send-money row. Enabling it also suppresses the
            // divider and the recent payees.
            showSendMoneyButton =
                (data as SelectPayeeByPaymentTypeScreenDataProvider).isPayeeSelectionEnabled()
            showSeparator =
                (data as SelectPayeeByPaymentTypeScreenDataProvider).supportsAddPayeeOrInternalTransfer
        }
        if (data is PayeeListScreenDataProvider) {
            (data as PayeeListScreenDataProvider).beneficiaries?.let {
                beneficiaryList = it
            }
            listener = (data as PayeeListScreenDataProvider).payeeAction
            refreshView = (data as PayeeListScreenDataProvider).refreshView
            goToSearchScreen = (data as PayeeListScreenDataProvider).performSearch
            showSeparator =
                (data as PayeeListScreenDataProvider).isSupportsAddPayeeOrInternalTransfer
        }
        if (data is SearchPayeeDataProvider) {
            (data as SearchPayeeDataProvider).beneficiaries?.let {
                beneficiaryList = it
            }
            cancelSearch = (data as SearchPayeeDataProvider).cancelSearch
            listener = (data as SearchPayeeDataProvider).listener
            refreshView = (data as SearchPayeeDataProvider).refreshView
            // Marks search mode for all later buildView steps and visibility updates.
            searchMode = true
        }
    }
}
