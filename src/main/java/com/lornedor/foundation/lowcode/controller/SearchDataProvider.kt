/*
 * Contract for a search screen: run, refresh or cancel a query and clear its results.
 */
package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.lowcode.view.ViewModelFactory

interface SearchDataProvider: ViewModelFactory.ScreenDataProvider {
    fun clearSearchResults()
    fun refreshSearch()
    fun search(search: String)
    fun cancelSearch()
}
