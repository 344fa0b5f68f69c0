/*
 * Supplies option lists for low-code dropdowns by choosing a loading path from the dropdown's type
 * string and filling one shared list of AutoCompleteItem entries. Static options come from the
 * props, currency, dial code and other typed lists from the config's master lists, categories from
 * config data, bank reference lists from a query the data provider supplies, and message
 * categories from a paged request through the message controller. A path that matches an item's
 * key against the preselected value posts that item to selectionLiveData, then hands the list to
 * publishOptions. publishOptions decides whether a none entry and search are added, and
 * resetPagination empties the shared list so a fresh load does not append to old items.
 */
package com.lornedor.foundation.lowcode.view.dropdown

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lornedor.components.model.AutoCompleteItem
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.CountryWithCurrency
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.lowcode.SBSBankReferenceDataResponse
import com.lornedor.foundation.data.network.entity.lowcode.props.SBSDropdownProps
import com.lornedor.foundation.data.network.entity.message.Category
import com.lornedor.foundation.lowcode.controller.DropdownDataProvider
import com.lornedor.foundation.lowcode.controller.DropdownQuery
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.message.data.MessageDataProvider
import com.lornedor.foundation.message.data.controller.MessageController
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import java.util.Locale

/**
 * Every loader writes into the shared options list or a list derived from it and ends in
 * publishOptions, so loaders differ mainly in where raw keys come from and how they are labelled.
 */
open class SBSDropdownsViewModel(
    _packageName: LowCodeController.PACKAGE,
    _dropdownProps: SBSDropdownProps,
    _data: ViewModelFactory.ScreenDataProvider
) :
    SBSDropdownBaseViewModel(_packageName, _dropdownProps, _data) {

    /**
     * Resolved lazily from Koin on first use; only the message_category path touches it.
     */
    private val messageController: MessageController by KoinJavaComponent.inject(MessageController::class.java)

    /**
     * loadOptions passes this list to every loader, so successive loads and pages append to it
     * until resetPagination clears it.
     */
    private val options: MutableList<AutoCompleteItem> by lazy {
        arrayListOf()
    }

    /**
     * Receives false when a message category request reports OFFLINE_ERROR; the private setter
     * keeps outside code from replacing the event object that observers hold.
     */
    var offlineEvent = SingleLiveEvent<Boolean>()
        private set

    /**
     * Fetches the master list named by the dropdown's own type and pairs its keys with
     * countryCurrencyMap.
     */
    private fun loadCurrencyOptions(
        context: Context,
        preSelectedValue: String?,
        optionsList: MutableList<AutoCompleteItem>
    ) {
        getCountryWithCurrencyAndDialCode(
            context,
            preSelectedValue,
            optionsList,
            dropdownProps.type,
            SBSFoundation.getConfig(context).countryCurrencyMap
        )
    }

    /**
     * Always fetches the master list named "country", whatever the dropdown type, and pairs keys
     * with countryCodeMap to get dial codes.
     */
    private fun loadDialCodeOptions(
        context: Context,
        preSelectedValue: String?,
        optionsList: MutableList<AutoCompleteItem>
    ) {
        getCountryWithCurrencyAndDialCode(
            context, preSelectedValue, optionsList, "country",
            SBSFoundation.getConfig(context).countryCodeMap
        )
    }

    /**
     * Shared body for currency and dial code dropdowns; the label style is chosen by
     * dropdownProps.type, while the type argument only names the master list to fetch.
     */
    private fun getCountryWithCurrencyAndDialCode(
        context: Context,
        preSelectedValue: String?,
        optionsList: MutableList<AutoCompleteItem>,
        type: String?,
        countryMap: HashMap<String, CountryWithCurrency>
    ) {
        viewModelScope.launch {
            val config = SBSFoundation.getConfig(context)
            // The callback's error argument is ignored; the list may arrive as an Array, which is
            // converted, or as a List, and any other shape is passed on as null.
            config.getMasterListByFieldName(type ?: "") { list, e ->
                ((list as? Array<*>)?.toList() ?: list as? List<*>).excludeSelected()
                    ?.forEach {
                        if (it is String) {
                            val currencyText = getCurrencyDropdown(it)
                            val countryWithCurrency = countryMap[it]
                            // Currency entries read "name - text", dial code entries read "name(dial code)"
                            val label =
                                "${LocalizationUtils.getStringFromSection(
                                    packageName,
                                    it,
                                    type
                                )}${if (dropdownProps.type == "currency") " - " else "(" + countryWithCurrency?.dialCode}${if (dropdownProps.type == "currency") currencyText else ")"}"
                            // Matching uses the raw master-list key, not the label, so
                            // preSelectedValue must be that key; a null or empty value never
                            // selects anything.
                            if (!preSelectedValue.isNullOrEmpty() && preSelectedValue == it) {
                                selectionLiveData.postValue(AutoCompleteItem().apply {
                                    filterLabel = label
                                    showLabel = label
                                    contentDescription = buildOptionLabel(it, countryWithCurrency)
                                    leftIcon =
                                        IconUtils.getCountryFlag(context, it)
                                })
                            }
                            // Added to the options field; every caller passes that same list as
                            // optionsList, so the publish below sees these items.
                            options.add(AutoCompleteItem().apply {
                                filterLabel = label
                                showLabel = label
                                // Currency dropdowns store the key itself, dial code dropdowns
                                // store the mapped dial code, e.g. an entry whose dialCode is
                                // "+44" stores "+44".
                                contentDescription = buildOptionLabel(it, countryWithCurrency)
                                // List entries take their flag from the mapped currencyFlagCode,
                                // using an empty code when the key has no map entry.
                                leftIcon =
                                    IconUtils.getCountryFlag(context, countryWithCurrency?.currencyFlagCode?: "")
                            })
                        }
                    }
                publishOptions(optionsList)
            }
        }
    }

    /**
     * Used for types with no dedicated loader: the type names the master list, labels come from
     * the matching localization section and the raw key is kept in contentDescription.
     */
    private fun getOtherOptions(
        context: Context,
        preSelectedValue: String?,
        optionsList: MutableList<AutoCompleteItem>
    ) {
        viewModelScope.launch {
            val config = SBSFoundation.getConfig(context)
            config.getMasterListByFieldName(dropdownProps.type?:"") { list, e ->
                ((list as? Array<*>)?.toList() ?: list as? List<*>).excludeSelected()
                    ?.forEach {
                        if (it is String) {
                            val label = LocalizationUtils.getStringFromSection(
                                packageName,
                                it,
                                dropdownProps.type
                            )
                            if (!preSelectedValue.isNullOrEmpty() && preSelectedValue == it) {
                                selectionLiveData.postValue(AutoCompleteItem().apply {
                                    filterLabel = label
                                    showLabel = label
                                    contentDescription = it
                                    leftIcon =
                                        IconUtils.getCountryFlag(context, it)
                                })
                            }
                            optionsList.add(AutoCompleteItem().apply {
                                filterLabel = label
                                showLabel = label
                                contentDescription = it
                                // Every entry gets a flag lookup by its key, whatever kind of list
                                // the type names.
                                leftIcon = IconUtils.getCountryFlag(context, it)
                            })
                        }
                    }
                publishOptions(optionsList)
            }
        }
    }

    private fun getCategoryOptions(
        context: Context, optionsList: MutableList<AutoCompleteItem>
    ) {
        // Each categoriesData pair is read as key then string id: the first part becomes
        // contentDescription and the second is localized for display; no preselection happens on
        // this path.
        viewModelScope.launch {
            SBSFoundation.getConfig(context).categoriesData.forEach { value ->
                optionsList.add(AutoCompleteItem().apply {
                    showLabel = LocalizationUtils.getLocalizedString(packageName, value.second)
                    contentDescription = value.first
                })
            }
            publishOptions(optionsList)
        }
    }

    private fun getBankReferenceDataForDropdown(
        context: Context,
        preSelectedValue: String?,
        optionsList: MutableList<AutoCompleteItem>,
        queryParams: DropdownQuery
    ) {
        viewModelScope.launch {
            val config = SBSFoundation.getConfig(context)
            // The device language selects the language of the reference data; the error argument
            // is dropped.
            config.getBankReferenceData(queryParams.listId, Locale.getDefault().language) { data, _ ->
                (data as? List<*>)
                    .excludeSelected()?.forEach {
                        if (it is SBSBankReferenceDataResponse) {
                            val label =
                                LocalizationUtils.getStringFromSection(
                                        packageName,
                                        it.itemName?:"",
                                        dropdownProps.type
                                    )
                            // Reference items are matched on itemId, while the option itself
                            // stores the JSON form built from the query's field name and list id.
                            if (!preSelectedValue.isNullOrEmpty() && preSelectedValue == it.itemId) {
                                selectionLiveData.postValue(AutoCompleteItem().apply {
                                    filterLabel = label
                                    showLabel = label
                                    contentDescription =
                                        it.toJson(queryParams.fieldName, queryParams.listId)
                                })
                            }
                            // Written to the options field, which is the list loadOptions passes
                            // in as optionsList.
                            options.add(AutoCompleteItem().apply {
                                filterLabel = label
                                showLabel = label
                                contentDescription =
                                    it.toJson(queryParams.fieldName, queryParams.listId)
                            })
                        }
                    }
                publishOptions(optionsList)
            }
        }
    }

    private fun loadDropdownOptions(
        preSelectedValue: String?,
        optionsList: MutableList<AutoCompleteItem>
    ) {
        // Runs synchronously, unlike the other loaders, on the options declared in the props; map
        // is used only for its side effects and its result is discarded.
        dropdownProps.options.excludeSelected()
            ?.let {
                it.map {
                    if (it is String) {
                        if (!preSelectedValue.isNullOrEmpty() && preSelectedValue == it) {
                            selectionLiveData.postValue(AutoCompleteItem().apply {
                                filterLabel =
                                    LocalizationUtils.getLocalizedString(packageName, it)
                                showLabel = LocalizationUtils.getLocalizedString(packageName, it)
                                contentDescription = it
                            })
                        }
                        optionsList.add(AutoCompleteItem().apply {
                            filterLabel = LocalizationUtils.getLocalizedString(packageName, it)
                            showLabel = LocalizationUtils.getLocalizedString(packageName, it)
                            contentDescription = it
                        })
                    }
                }
            }
        publishOptions(optionsList)
    }

    private fun getMessageCategory(
        context: Context,
        optionsList: MutableList<AutoCompleteItem>,
    ) {
        // A new LiveData and observer are created per request, so each page load is observed on
        // its own; the context must be a LifecycleOwner or the cast throws.
        val data = MutableLiveData<Resource<*>>()
        val lifecycleOwner = context as LifecycleOwner
        data.observe(lifecycleOwner, androidx.lifecycle.Observer {
            isLoadingMore = false
            // An errorCode of 200 sets isExhausted regardless of status, so a page that loads
            // successfully can also be marked as the last one.
            if (it.errorCode == 200) {
                isExhausted = true
            }
            when (it.status) {
                Resource.STATUS.OFFLINE_ERROR -> offlineEvent.postValue(false)
                // When dataProvider is a MessageDataProvider, the error goes to its error
                // LiveData; the observer then returns without publishing, so the list keeps its
                // earlier items.
                Resource.STATUS.ERROR -> {
                    ((dataProvider as? MessageDataProvider)?.errorLiveData as? MutableLiveData<Any?>)?.postValue(it)
                    return@Observer
                }
                Resource.STATUS.LOADED_FROM_NETWORK, Resource.STATUS.LOADED_FROM_CACHE -> {
                    (it.data as List<Category>?)?.apply {
                        optionsList.addAll(map { category ->
                            AutoCompleteItem().apply {
                                filterLabel = LocalizationUtils.getLocalizedString(
                                    packageName, category.name ?: ""
                                )
                                showLabel = category.name ?: ""
                                contentDescription = category.identifier
                            }
                        })
                        publishOptions(optionsList)
                        // pageRange moves forward only after a successful load, so it stays on the
                        // same page after an error.
                        advancePage()
                    }
                }
                else -> {}
            }
        })
        // The observer is attached before the request is made and isLoadingMore is raised after
        // it; the observer lowers the flag when any result arrives.
        messageController.loadMessageCategories(lifecycleOwner, data, pageRange)
        isLoadingMore = true
    }

    override fun loadOptions(
        context: Context,
        preSelectedValue: String?,
        showLoader: Boolean,
        identifier: String?,
        attributeValue: String?
    ) {
        loadingLiveData.postValue(showLoader)
        // Known types go to a dedicated loader, each given the shared options field.
        when (dropdownProps.type) {
            "dropdown" -> loadDropdownOptions(preSelectedValue, options)
            "category" -> getCategoryOptions(context, options)
            "currency" -> loadCurrencyOptions(
                context,
                preSelectedValue,
                options
            )
            "dial_code" -> loadDialCodeOptions(
                context,
                preSelectedValue,
                options
            )
            "message_category" -> getMessageCategory(
                context,
                options
            )
            else -> {
                ((dataProvider as? DropdownDataProvider)?.getQuery(attributeValue ?: ""))?.apply {
                    // Reached only when getQuery returns a query for attributeValue; otherwise the
                    // elvis chain tries the provider's ready options by identifier, then a
                    // master-list lookup by type.
                    getBankReferenceDataForDropdown(context, preSelectedValue, options, this)
                } ?: ((dataProvider as? DropdownDataProvider)?.getDropdownOptions(identifier ?: "")
                    ?.apply {
                        // Ready-made options skip the shared list and are published as a copy.
                        preselectOption(preSelectedValue, this)
                    } ?: getOtherOptions(context, preSelectedValue, options))
            }
        }
    }


    /**
     * Posts the first item whose contentDescription equals the value, which is null when none
     * matches, e.g. "X" against items "A" and "B" posts null.
     */
    private fun preselectOption(preSelectedValue: String?, list: List<AutoCompleteItem>) {
        if (!preSelectedValue.isNullOrEmpty()) {
            selectionLiveData.postValue(list.firstOrNull { it.contentDescription == preSelectedValue })
        }
        publishOptions(list.toMutableList())
    }

    /**
     * Returns the currency key for currency dropdowns and the mapped dial code otherwise, null
     * when the key has no map entry.
     */
    private fun buildOptionLabel(
        currency: String?,
        countryWithCurrency: CountryWithCurrency?
    ) = if (dropdownProps.type == "currency") currency else countryWithCurrency?.dialCode

    /**
     * Only country dropdowns use the base ordering; every other type keeps load order.
     */
    override fun sortOptions(options: List<AutoCompleteItem>): List<AutoCompleteItem> {
        return if (dropdownProps.type == "country") super.sortOptions(options) else options
    }

    /**
     * Clearing after the base reset drops items from earlier pages, so the next load starts from
     * an empty list.
     */
    override fun resetPagination() {
        super.resetPagination()
        options.clear()
    }

    /**
     * liability_type and message_category get an optional none entry and a search threshold,
     * category is published with search off, and all other types use the base behaviour.
     */
    override fun publishOptions(_options: List<AutoCompleteItem>) {
        if (listOf(
                "liability_type",
                "message_category"
            ).contains(dropdownProps.type)) {
            val noneOptionLabel = dropdownProps.deselectLabel
            val withNone = _options.toMutableList()
            // With a deselect label the count compared to the threshold is one less than the
            // incoming size, otherwise it equals it: for 5 items and threshold 5, 4 >= 5 is false
            // with a label and 5 >= 5 is true without.
            val option = if(noneOptionLabel != null) {
                addNoneOption(withNone, noneOptionLabel)
                _options.size - 1
            } else {
                _options.size
            }
            // A missing searchEnabledCount turns search off.
            val searchLimit = dropdownProps.searchEnabledCount?.let {
                option >= it
            } ?: false
            optionsMutable.postValue(Options(withNone, searchLimit))
            loadingLiveData.postValue(false)
        } else if (dropdownProps.type == "category") {
            optionsMutable.postValue(Options(_options, false))
            loadingLiveData.postValue(false)
        } else {
            super.publishOptions(_options)
        }
    }

    companion object
}
