/*
 * Receives user actions from the dropdown view: chosen options, and search input with the options
 * to filter.
 */
package com.lornedor.foundation.lowcode.view.dropdown

import com.lornedor.components.model.AutoCompleteItem

interface FullScreenOverlayDropdownViewCallback {
    fun onOptionSelected(selectedOption: AutoCompleteItem)
    fun onSearchChanged(input: String, optionsToFilter: List<AutoCompleteItem>?)
}
