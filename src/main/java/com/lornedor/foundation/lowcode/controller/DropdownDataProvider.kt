/*
 * Serves dropdown options, search queries and selections per field identifier, with pagination
 * callbacks inherited; only selectOption must be implemented.
 */
package com.lornedor.foundation.lowcode.controller

import com.lornedor.components.model.AutoCompleteItem

interface DropdownDataProvider : PaginationCallbacks {

    fun getDropdownOptions(identifier: String): List<AutoCompleteItem>? = null

    fun selectOption(identifier: String, option: AutoCompleteItem)

    fun getQuery(identifier: String): DropdownQuery? = null

    fun clearSearch(identifier: String): Unit? = null
}
