/*
 * Callbacks for search input changes and for the search starting, closing or clearing.
 */
package com.lornedor.components.molecules

interface SearchViewObserver {

    fun onInputChanged(input: String)

    fun onSearchStarted()

    fun onSearchClosed()

    fun onSearchCleared()
}
