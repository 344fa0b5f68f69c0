/*
 * Loads the products dashboard screen layout through BankingLowcodeHelper, from the bundled
 * products_screen raw resource with the key "products", and publishes it as read-only LiveData.
 * Callers call fetchScreenJson and then observe screenJson.
 */
package com.lornedor.banking.application.banking.products.viewmodel.dashboard

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import kotlinx.coroutines.launch

class ProductsViewModel : ViewModel() {

    private val screenJsonData = MutableLiveData<SBSScreenViewDTO?>()
    val screenJson: LiveData<SBSScreenViewDTO?> get() = screenJsonData

    fun fetchScreenJson(context: Context) {
        viewModelScope.launch {
            val screenJson = BankingLowcodeHelper.loadScreen(
                R.raw.products_screen,
                "products",
                context
            )
            // A null result leaves the previous value in place, so observers get no update when
            // loading fails.
            screenJson?.let {
                screenJsonData.value = it
            }
        }
    }
}
