package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail

interface SearchRowDetailListDataProvider: RowDetailDataProvider, ViewModelFactory.ScreenDataProvider {

    /**
     * Returns null or a list of rows matching the search text.
     */
    fun searchRows(search: String): ArrayList<RowDetail>?
    fun getSearchQuery(): String
    fun getLoadMoreCallback(): (() -> Unit)

    /**
     * The localization key of the message shown when no row matches.
     */
    fun getNotFoundMessage(): String = "no_results_found"

}
