/*
 * Assembles a searchable list screen: a search field, a not-found panel and a row detail list
 * stacked in a vertical layout. Rows come from the DTO's mappings when it has any, and otherwise
 * from the screen data provider's list. The model acts as the SearchDataProvider of the
 * SearchInputModel it creates, so typed text comes back to search. Search then switches between
 * the not-found panel and the list and feeds matches to the list's adapter. createView must run
 * before any search event, because it sets the list model and panel those handlers use.
 */
package com.lornedor.foundation.lowcode.view.searchrowdetaillist

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.google.gson.Gson
import com.lornedor.components.molecules.SBSInformationPanel
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.common.utils.ui.toggleSoftInput
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.SearchRowDetailListProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.controller.SearchDataProvider
import com.lornedor.foundation.lowcode.controller.SearchRowDetailListDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetailListModel
import com.lornedor.foundation.lowcode.view.searchinput.SearchInputModel

open class SearchRowDetailListModel(
    private val packageName: LowCodeController.PACKAGE,
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private val screenDataProvider: ViewModelFactory.ScreenDataProvider
): SBSDesignElementModel, SearchDataProvider {

    /**
     * Parsed once from the DTO; its searchInput entry supplies the props for the nested field.
     */
    private val props: SearchRowDetailListProps =
        Gson().fromJson(dto.props, SearchRowDetailListProps::class.java)
    /**
     * Assigned only in init, when the screen provider implements SearchRowDetailListDataProvider.
     * createView always reads it for the not-found message, so any other provider type makes
     * createView throw.
     */
    private lateinit var searchRowDetailListDataProvider: SearchRowDetailListDataProvider
    /**
     * Kept so that cancelSearch can hide the keyboard from this layout.
     */
    private var rootLayout: View?= null

    private lateinit var rowListNotFoundPanel: View
    private var rowDetailListView: View? = null
    private lateinit var rowDetailListModel: RowDetailListModel
    init {
        if (screenDataProvider is SearchRowDetailListDataProvider)
            this.searchRowDetailListDataProvider = screenDataProvider
    }

    private lateinit var rowDetailList: ArrayList<RowDetail>

    private fun getRowDetailList(): ArrayList<RowDetail> {
        val rdList = ArrayList<RowDetail>()
        // With mappings, the screen provider turns each one into a RowDetail, so the provider must
        // implement RowDetailDataProvider. Null results are dropped, so 3 mappings with one null
        // result give 2 rows.
        if (dto.mappings != null) {
            dto.mappings?.forEach {
                val rd = (screenDataProvider as RowDetailDataProvider).createRowDetail(
                    identifier = dto.identifier,
                    mapping = it,
                    packageType = packageName
                )
                rd?.let { rdList.add(it) }
            }
        } else {
            // Without mappings, the provider's prepared list is copied; a null list leaves the
            // result empty.
            searchRowDetailListDataProvider.rowDetailList?.let { rdList.addAll(it) }
        }
        return rdList
    }

    private fun createRowListNotFoundPanel(): View{
        val panel = SBSInformationPanel(context)
        // The provider's not-found message is used as a localization key.
        panel.setContent(
            LocalizationUtils.getLocalizedString(
                packageName,
                searchRowDetailListDataProvider.getNotFoundMessage()
            ),
            icon = null,
            iconColor = null
        )

        panel.setHorizontalMargin(SBSInformationPanel.HorizontalMargin.NONE)

        rowListNotFoundPanel = panel
        return panel
    }

    private fun createRowDetailListView(): View {
        // Built from the same DTO and screen provider. The field is kept because search sends
        // adapter updates through it.
        rowDetailListModel = RowDetailListModel(
            packageName,
            dto,
            context,
            screenDataProvider
        )


        return rowDetailListModel.createView()
    }

    private fun createSearchInputView(): View? {
        // Create the search input component
        val searchInput = props.searchInput
        // The nested field gets a fresh DTO that carries only the searchInput props, with an empty
        // identifier and the other fields null.
        val dto=SBSDesignElementDTO("", null,null,  searchInput.props, null, null)
        val model = SearchInputModel(
            packageName,
            dto,
            context,
            screenDataProvider
        )

        // Registering this model sends the field's events to search, cancelSearch, refreshSearch
        // and clearSearchResults below. It happens before the view is returned, so no event can
        // reach an unset provider.
        model.setSearchDataProvider(this)
        return model.getView()
    }
    override fun createView(): View {
        // Rows are read first, because their count decides which children are added.
        rowDetailList = getRowDetailList()

        //Setting the layout
        val layout = LinearLayout(context)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        layout.layoutParams = layoutParams
        layout.orientation = LinearLayout.VERTICAL
        layout.tag=  1

        //creating the not found panel
        rowListNotFoundPanel = createRowListNotFoundPanel()

        //creating the row detail list
        rowDetailListView = createRowDetailListView()

        //adding Views
        if(rowDetailList.isNotEmpty()){
            // With rows, the order is search field, spacer, hidden panel, then the list.
            rowListNotFoundPanel.visibility = View.GONE
            //Adding searchInput
            val input = createSearchInputView()
            input?.let{
                layout.addView(it)
                layout.addView(createSpace(layout.context))
            }

            //adding the not found panel
            layout.addView(rowListNotFoundPanel)
            rowListNotFoundPanel.visibility = View.GONE
            //adding the row detail list
            rowDetailListView?.let { layout.addView(it) }
        }else{
            // With no rows, only the visible panel is added. The search field is never created, so
            // no search events arrive, and the list view stays detached and hidden.
            layout.addView(rowListNotFoundPanel)
            rowListNotFoundPanel.visibility = View.VISIBLE
            rowDetailListView?.visibility = View.GONE
        }
        rootLayout = layout
        return layout
    }

    private lateinit var refreshView: () -> Unit

    override fun search(search: String) {
        // searchRows decides the matches. A null or empty result shows the panel and hides the
        // list; anything else shows the list and replaces the adapter's items.
        val rowDetail= searchRowDetailListDataProvider.searchRows(search)

        if(rowDetail.isNullOrEmpty()){
            rowListNotFoundPanel.visibility = View.VISIBLE
            rowDetailListView?.visibility = View.GONE
        }else{
            rowListNotFoundPanel.visibility = View.GONE
            rowDetailListView?.visibility = View.VISIBLE
            (rowDetailListModel.getAdapter())?.updateItems(rowDetail ?: ArrayList(), true)
        }
    }

    override fun cancelSearch() {
        // Hides the soft keyboard, then fetches the provider's load-more callback and invokes it
        // at once.
        rootLayout?.let { it.toggleSoftInput(false) }
        refreshView = searchRowDetailListDataProvider.getLoadMoreCallback()
        refreshView.invoke()

    }

    /**
     * Closing the search changes nothing here.
     */
    override fun refreshSearch() {
    }

    /**
     * Clearing leaves the current list as it is.
     */
    override fun clearSearchResults() {
    }
}
