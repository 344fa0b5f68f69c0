/*
 * Holds the option state a dropdown view observes: published options with a search flag,
 * case-insensitive filter results, the current selection and a loading flag, all pushed with
 * postValue. Paging is tracked as a start index and an inclusive end index, both stepped by the
 * page size the DropdownDataProvider reports. Without such a provider, the paging bounds stay at
 * their defaults and hasMore is false. Subclasses implement loadOptions and hand its results to
 * publishOptions.
 */
package com.lornedor.foundation.lowcode.view.dropdown

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lornedor.components.model.AutoCompleteItem
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.props.SBSDropdownProps
import com.lornedor.foundation.lowcode.controller.DropdownDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.ViewModelFactory

abstract class SBSDropdownBaseViewModel(
    _packageName: LowCodeController.PACKAGE,
    _dropdownProps: SBSDropdownProps,
    _data: ViewModelFactory.ScreenDataProvider
) : ViewModel() {
    val packageName = _packageName
    val dropdownProps = _dropdownProps
    val dataProvider = _data
    /**
     * Set only by filterOptions, and true while the last search term was non-empty.
     */
    var isFilterActive = false
        private set

    /**
     * Together with pager, this gives the inclusive bounds of the current page. With a page count
     * of 20 they start as 0 and 19, and advancePage moves them to 20 and 39.
     */
    private var pageStart: Int = 0
    private var pager: Int? = null

    var isLoadingMore: Boolean = false

    var isExhausted: Boolean = false

    /**
     * Keys to leave out of the list, seeded from excludedOptions and read by excludeSelected.
     */
    private var options: MutableList<String>? = null
    protected val optionsMutable = MutableLiveData<Options?>()
    val optionsData: LiveData<Options?> = optionsMutable
    private val _filteredData = MutableLiveData<MutableList<AutoCompleteItem>?>()
    val filteredOptionsData:
        LiveData<MutableList<AutoCompleteItem>?> = _filteredData

    protected val selectionLiveData = MutableLiveData<AutoCompleteItem?>()
    val selectionData: LiveData<AutoCompleteItem?> = selectionLiveData

    protected val loadingLiveData = MutableLiveData<Boolean>()

    val loadingData: MutableLiveData<Boolean> = loadingLiveData

    /**
     * A null pager renders as the text null, giving 0-null when no DropdownDataProvider is
     * present.
     */
    val pageRange get() = "$pageStart-$pager"
    init {
        pager = getTotalCount()?.minus(1)
        options = _dropdownProps.excludedOptions?.toMutableList()
    }

    abstract fun loadOptions(
        context: Context,
        preSelectedValue: String? = null,
        showLoader: Boolean = true,
        identifier: String? = null,
        attributeValue: String? = null
    )

    private fun resetOptions() {
        options?.clear()
        options = dropdownProps.excludedOptions?.toMutableList()
    }

    /**
     * Rebuilds the key list as excludedOptions followed by newOptions instead of adding to the
     * earlier keys; a null argument leaves only excludedOptions.
     */
    fun appendOptions(newOptions: List<String>?) {
        newOptions?.let {
            resetOptions()
            options?.addAll(it) ?: run { options = dropdownProps.excludedOptions?.toMutableList() }
        } ?: run {
            options = dropdownProps.excludedOptions?.toMutableList()
        }
    }

    fun getTotalCount(): Int? = (dataProvider as? DropdownDataProvider)?.getPageCount()

    open fun publishOptions(newOptions: List<AutoCompleteItem>) {
        val sortedOptions = sortOptions(newOptions).toMutableList()
        // Check if a "none" option should be added
        dropdownProps.deselectLabel?.let { noneOption ->
            addNoneOption(sortedOptions, noneOption)
        }

        // The none entry is left out of the count. Five real options plus none, against a
        // searchEnabledCount of 5, gives 5 >= 5 and enables search; a null threshold never enables
        // it.
        val optionsSize = if (dropdownProps.deselectLabel != null)
            sortedOptions.size - 1
        else
            sortedOptions.size

        val threshold = dropdownProps.searchEnabledCount
        val searchEnabled = threshold != null && optionsSize >= threshold

        // postValue allows this to be called from a background thread.
        optionsMutable.postValue(Options(sortedOptions, searchEnabled))
        loadingLiveData.postValue(false)
    }

    open fun resetPagination() {
        pageStart = 0
        pager = getTotalCount()?.minus(1)
        isExhausted = false
    }

    /**
     * Without a DropdownDataProvider this does nothing.
     */
    fun advancePage() { getTotalCount()?.let {
            pageStart += it
            pager = pager?.plus(it)
        }
    }

    open fun sortOptions(options: List<AutoCompleteItem>): List<AutoCompleteItem> {
        return options.sortedBy { it.showLabel }.toMutableList()
    }

    val hasMore: Boolean get() {
        val dropdownProvider = (dataProvider as? DropdownDataProvider)
        return dropdownProvider?.hasMorePages() ?: false
    }

    /**
     * Leaves out the entries whose key is among the excluded options; works on a copy.
     */
    protected fun <T> List<T>?.excludeSelected(): List<T>? =
        this?.filterNot { it is String && options?.contains(it) == true }

    fun addNoneOption(
        sortedOptions: MutableList<AutoCompleteItem>?,
        noneOption: String
    ) {
        sortedOptions?.let {
            val localizedLabel = LocalizationUtils.getLocalizedString(packageName, noneOption)
            val noneAutoComplete = AutoCompleteItem().apply {
                // Because filterLabel is empty, any non-empty search term drops this entry in
                // filterOptions; only an empty term keeps it.
                filterLabel = ""
                showLabel = localizedLabel
            }
            // Placed at index 0, ahead of the sorted entries.
            it.add(0, noneAutoComplete)
        }
    }

    fun filterOptions(
        searchTerm: String,
        options: List<AutoCompleteItem>?
    ) {
        // Matches by case-insensitive substring on filterLabel, so "ber" matches "Berlin"; null
        // options post null.
        val filtered = options?.filter { item ->
            item.filterLabel.contains(searchTerm, ignoreCase = true)
        }
        isFilterActive = searchTerm.isNotEmpty()
        _filteredData.postValue(filtered?.toMutableList())
    }
}
