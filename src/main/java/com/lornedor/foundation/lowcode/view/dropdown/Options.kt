/*
 * Pairs an option list with whether the dropdown shows its search input.
 */
package com.lornedor.foundation.lowcode.view.dropdown

import com.lornedor.components.model.AutoCompleteItem

data class Options(
    val list: List<AutoCompleteItem>?,
    val isSearchEnable: Boolean,
)
