/*
 * Holds the transaction-type filter: a localized section maps API type keys to display labels, and
 * this is inverted so each label lists every API key behind it. Selections are kept in two
 * parallel lists, labels for the UI and API keys for the request, and getFilterState packs both.
 * setTypeKey must run before getAllTypeKeys or updateSelection give results, since both read
 * typeData, which stays null until then. The screen layout is loaded separately into LiveData by
 * fetchScreenJson.
 */
package com.lornedor.banking.application.banking.transaction.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.transactions.entities.FilterState
import com.lornedor.banking.core.banking.transactions.entities.TransactionTypes
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail
import kotlinx.coroutines.launch
import org.json.JSONObject

class TransactionTypeViewModel : ViewModel() {
    private val typesLiveDataMutable = MutableLiveData<SBSScreenViewDTO>()
    private val typesLiveData: LiveData<SBSScreenViewDTO> = typesLiveDataMutable

    var selectedTypesForUi: MutableList<String> = mutableListOf()
    private var selectedTypesForApi: MutableList<String> = mutableListOf()
    private var typeData: Pair<Set<String>, Map<String, MutableList<String>>>? = null

    fun getLiveTypes(): LiveData<SBSScreenViewDTO> = typesLiveData

    /**
     * Values become the keys of the result. Example: {"A":"Card","B":"Card","C":"Transfer"} gives
     * labels {Card, Transfer} and Card→[A, B], Transfer→[C].
     */
    private fun processJsonObject(jsonObject: JSONObject): Pair<Set<String>, Map<String, MutableList<String>>> {
        val keysSet = mutableSetOf<String>()
        val valuesMap = mutableMapOf<String, MutableList<String>>()

        for (key in jsonObject.keys()) {
            val value = jsonObject.getString(key)

            keysSet.add(value)
            valuesMap.computeIfAbsent(value) { mutableListOf() }.add(key)
        }

        return Pair(keysSet, valuesMap)
    }

    private fun loadTypeData(key: String): Pair<Set<String>, Map<String, MutableList<String>>>? {
        // A missing section returns null, so setTypeKey clears any earlier typeData.
        LocalizationUtils.getSection(LowCodeController.PACKAGE.BANKING, key)?.let { jsonObject ->
            return processJsonObject(jsonObject)
        }
        return null
    }

    fun getAllTypeKeys(): List<String>? {
        // mutableSetOf keeps insertion order, so labels come out in the JSON key iteration order.
        return typeData?.first?.toList()
    }

    fun setTypeKey(key: String) {
        typeData = loadTypeData(key)
    }

    fun updateSelection(rowDetail: RowDetail) {
        // Column 0 selects the row and any other column deselects it; footer is the label used to
        // find its API keys, and an unknown label adds or removes nothing.
        if (rowDetail.columnIndex == 0) {
            selectedTypesForApi.addAll(typeData?.second?.get(rowDetail.footer) ?: emptyList())
            rowDetail.footer?.let { selectedTypesForUi.add(it) }
        } else {
            // removeAll drops every occurrence of those keys, while the UI list's remove drops
            // only the first matching label.
            selectedTypesForApi.removeAll(typeData?.second?.get(rowDetail.footer) ?: emptyList())
            rowDetail.footer?.let { selectedTypesForUi.remove(it) }
        }
    }

    fun restoreSelection(selectedTypeForUI: List<String>?, selectedTypeForAPI: List<String>?) {
        // Copies are taken so later changes here do not alter the caller's lists; null gives an
        // empty list.
        selectedTypesForUi = selectedTypeForUI?.toMutableList() ?: mutableListOf()
        selectedTypesForApi = selectedTypeForAPI?.toMutableList() ?: mutableListOf()
    }

    fun clearSelection() {
        selectedTypesForUi.clear()
        selectedTypesForApi.clear()
    }

    fun fetchScreenJson() {
        // Runs in viewModelScope, so it is cancelled when the ViewModel is cleared; a null screen
        // leaves the LiveData unchanged.
        viewModelScope.launch {
            val context = ApplicationConfiguration.instance.context

            val jsonScreenViewDTO = BankingLowcodeHelper.loadScreen(R.raw.transaction_filter_types, "transaction_filter_types", context)

            jsonScreenViewDTO?.let { typesLiveDataMutable.value = it }
        }
    }

    fun getFilterState(): FilterState =
        FilterState.TransactionTypesFilter(TransactionTypes(selectedTypesForApi, selectedTypesForUi))

}
