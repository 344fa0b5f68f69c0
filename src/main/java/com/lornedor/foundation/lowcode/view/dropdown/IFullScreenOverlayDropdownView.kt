/*
 * Lets callers push option lists and search visibility into the dropdown view.
 */
package com.lornedor.foundation.lowcode.view.dropdown

import com.lornedor.components.model.AutoCompleteItem

interface IFullScreenOverlayDropdownView {
    fun setItems(items: List<AutoCompleteItem>?)

    fun updateOptions(options: Options?)
}
