/*
 * Screen data that can filter any list while isFiltering reports active filtering.
 */
package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.lowcode.view.ViewModelFactory

interface FilterableListDataProvider : ViewModelFactory.ScreenDataProvider {
    val isFiltering: Boolean
    fun <T> applyFilter(list: List<T>): List<T>
}
