/*
 * Supplies SBSDropdownsViewModel instances built from the stored package, dropdown props and
 * screen data provider.
 */
package com.lornedor.foundation.lowcode.view.dropdown

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lornedor.foundation.data.network.entity.lowcode.props.SBSDropdownProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class SBSDropdownViewModelFactory(
    private val packageName: LowCodeController.PACKAGE,
    private val dropdownProps: SBSDropdownProps,
    private val data: ViewModelFactory.ScreenDataProvider
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, so the cast is unchecked. A request for any other ViewModel type
        // fails where the caller uses the result.
        @Suppress("UNCHECKED_CAST")
        return SBSDropdownsViewModel(
            packageName,
            dropdownProps,
            data
        ) as T
    }
}
