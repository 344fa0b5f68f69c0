/*
 * Drives the delivery-location onboarding stage: start registers the data provider, waits for the
 * screen view setup, then loadAllAddresses fetches the customer's "address" stage data and builds
 * the address option list before loading the custom fields. Choosing an option, or entering an
 * address by hand, passes through showAddress, which records selectedAddress and writes its
 * formatted text into the "address_view" field. On submission, transformAttributes merges
 * selectedAddress into the stage attributes, or shows a validation message and returns null when
 * none is chosen. The methods share selectedAddress, manualAddress and the addresses list, and
 * every cast of dataProvider assumes it is a DeliveryDataProvider.
 */
package com.lornedor.onboarding.ui.delivery

import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lornedor.foundation.common.Event
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.data.model.CustomerAddress
import com.lornedor.onboarding.data.model.OnboardingAPICustomerData
import com.lornedor.onboarding.data.model.OnboardingStageConfig
import com.lornedor.onboarding.domain.usecases.CancelStageUseCase
import com.lornedor.onboarding.domain.usecases.CheckEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.CreateCustomerUseCase
import com.lornedor.onboarding.domain.usecases.FetchCustomFieldsUseCase
import com.lornedor.onboarding.domain.usecases.GetAccessTokenUseCase
import com.lornedor.onboarding.domain.usecases.GetActiveWorkflowsUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerStageDataUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerStageDataUseCaseRequestValue
import com.lornedor.onboarding.domain.usecases.GetCustomerUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingScreenViewDTOUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingStageFormUseCase
import com.lornedor.onboarding.domain.usecases.GetStageConfigUseCase
import com.lornedor.onboarding.domain.usecases.GetUserInfoUseCase
import com.lornedor.onboarding.domain.usecases.GetWorkflowDetailsUseCase
import com.lornedor.onboarding.domain.usecases.SubmitStageDataUseCase
import com.lornedor.onboarding.lowcode.DeliveryDataProvider
import com.lornedor.onboarding.lowcode.OnboardingDataProvider
import com.lornedor.onboarding.lowcode.OnboardingTranslationHelper
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * ViewModel for the Delivery Onboarding Stage.
 *
 * This ViewModel performs the following functions:
 * 1) fetches all stored addresses for population of the options list and looks up the selected one when an option is chosen.
 * 2) applies the delivery stage config "visible_delivery_types" to set the delivery type on the data provider.
 * 3) The address record is derived from the selected stored address (option list) or from the manually entered address
 * 4) In both cases, the address record is applied as additional attributes to the stage data
 */
class SBSOnboardingDeliveryStageViewModel(
    getAccessTokenUseCase: GetAccessTokenUseCase,
    getUserInfoUseCase: GetUserInfoUseCase,
    getActiveWorkflowsUseCase: GetActiveWorkflowsUseCase,
    getWorkflowDetailsUseCase: GetWorkflowDetailsUseCase,
    getOnboardingScreenViewDTOUseCase: GetOnboardingScreenViewDTOUseCase,
    createCustomerUseCase: CreateCustomerUseCase,
    checkEligibilityCriteriaUseCase: CheckEligibilityCriteriaUseCase,
    getOnboardingStageFormUseCase: GetOnboardingStageFormUseCase,
    fetchCustomFieldsUseCase: FetchCustomFieldsUseCase,
    getStageConfigUseCase: GetStageConfigUseCase,
    getCustomerUseCase: GetCustomerUseCase,
    getCustomerStageDataUseCase: GetCustomerStageDataUseCase,
    submitStageDataUseCase: SubmitStageDataUseCase,
    cancelStageUseCase: CancelStageUseCase
) :
    SBSOnboardingBaseViewModel(getAccessTokenUseCase, getUserInfoUseCase, getActiveWorkflowsUseCase,
        getWorkflowDetailsUseCase, getOnboardingScreenViewDTOUseCase, createCustomerUseCase, checkEligibilityCriteriaUseCase,
        getOnboardingStageFormUseCase, fetchCustomFieldsUseCase, getStageConfigUseCase, getCustomerUseCase,
        getCustomerStageDataUseCase, submitStageDataUseCase, cancelStageUseCase) {

    override var currentStageName = "delivery_location"
    /**
     * This is the stage name passed to loadCustomFields once the addresses have loaded.
     */
    override val initialStage = "DeliveryLocation" // Different to the currentStageName above.

    /**
     * This is read by transformAttributes on submit; showAddress sets it and showAddressMessage
     * clears it back to null.
     */
    var selectedAddress: JSONObject? = null
        private set
    /**
     * This is stored only when showAddress is called with isManualEntry true, so choosing the
     * one-off option again restores the hand-entered address.
     */
    private var manualAddress: JSONObject? = null
    /**
     * Entries are kept in the fixed order residential, office, home, and null entries are stored
     * too, so after populateAddressOptions the list always holds three items.
     */
    private val addresses = ArrayList<CustomerAddress?>()

    /**
     * If there is no workflow code, customer id or token, this returns early and loadCustomFields
     * is not called from here; a failed fetch still loads the custom fields, just without stored
     * addresses.
     */
    private fun loadAllAddresses() {
        val workflowCode = Onboarding.workflow?.workflowCode ?: return
        val customerId = getCustomerIdFromUserInfo() ?: return
        val getCustomerStageDataUseCaseRequestValue = GetCustomerStageDataUseCaseRequestValue("address", customerId)
        viewModelScope.launch {
            val token = getTokenAsync().await() ?: return@launch
            when (val result = getCustomerStageDataUseCase.getCustomerStageData(token, workflowCode, getCustomerStageDataUseCaseRequestValue)) {
                is Result.Success<*> -> {
                    // The safe cast yields null for any other data type, and
                    // populateAddressOptions then stores three null entries.
                    populateAddressOptions(result.data as? OnboardingAPICustomerData)
                    loadCustomFields(initialStage)
                }
                is Result.Error -> loadCustomFields(initialStage)
            }
        }
    }

    /**
     * The option list and address view are appended whatever the stage config lists; the same list
     * is changed in place and returned, so an id already present ends up in it twice.
     */
    override fun filterVisibleFields(visibleFields: ArrayList<String>): ArrayList<String> {
        visibleFields.add("options-list")
        visibleFields.add("address_view")
        return visibleFields
    }

    override fun applyStageConfig(onboardingStageConfig: OnboardingStageConfig?) {
        super.applyStageConfig(onboardingStageConfig)
        // The list is empty only until populateAddressOptions has run, and in that case the prompt
        // asks the user to enter an address.
        if (addresses.isEmpty()) {
            showAddressMessage("onboarding_enter_delivery_address")
        }
        // Set the delivery type on the data provider from the first visible delivery type
        val config = onboardingStageConfig?.config ?: return
        if (config.has("visible_delivery_types")) {
            // The config value is parsed as a JSON array of strings and only its first element is
            // used, so ["home","office"] sets "home" and an empty array sets "". The cast throws
            // if dataProvider is not a DeliveryDataProvider.
            val requiredAddressTypes: ArrayList<String> = Gson().fromJson(config["visible_delivery_types"].toString(), object : TypeToken<ArrayList<String>>() {}.type)
            (dataProvider as DeliveryDataProvider).setDeliveryType(requiredAddressTypes.firstOrNull() ?: "")
        }
    }

    // Copies the selected address into the attributes; without a selected address the validation message event is raised
    override fun transformAttributes(customerProvider: JSONObject?): JSONObject? {
        // Each key of the selected address overwrites any key of the same name in
        // customerProvider; when customerProvider is null, nothing is copied and null is returned.
        if (selectedAddress != null) {
            selectedAddress?.keys()?.forEach { key ->
                val addressValue = selectedAddress!!.get(key)
                customerProvider?.put(key, addressValue)
            }
            return customerProvider
        } else {
            // Clearing selectedAddress here means a later submit fails in the same way until an
            // address is shown again.
            showAddressMessage("delivery_address_validation_message")
        }
        return null
    }

    /**
     * The data provider is set before the coroutine starts, and addresses load only after the
     * screen view setup completes, so the "address_view" and option fields exist before they are
     * written.
     */
    override fun start(dataProvider: OnboardingDataProvider, stageName: String, numberOfComponents: Int) {
        this@SBSOnboardingDeliveryStageViewModel.setDataProvider(dataProvider)
        viewModelScope.launch {
            setUpScreenViewDTOAsync(stageName, numberOfComponents).await()
            loadAllAddresses()
        }
    }

    /**
     * Each non-empty part is appended with a leading ", " and the first prefix is then stripped.
     * For example, an empty address_line_one with town_name "Leeds" and post_code "LS1" builds ",
     * Leeds, LS1" and returns "Leeds, LS1"; a null address returns "".
     */
    fun formatAddress(selectedAddress: JSONObject?): String {
        var addressString = ""
        selectedAddress?.let {
            it.optString("address_line_one").let { value -> if (value.isNotEmpty()) addressString += value }
            it.optString("address_line_two").let { value -> if (value.isNotEmpty()) addressString += ", $value" }
            it.optString("town_name").let { value -> if (value.isNotEmpty()) addressString += ", $value" }
            it.optString("country_sub_division").let { value -> if (value.isNotEmpty()) addressString += ", $value" }
            it.optString("post_code").let { value -> if (value.isNotEmpty()) addressString += ", $value" }
            it.optString("country").let { value -> if (value.isNotEmpty()) addressString += ", $value" }
        }
        return addressString.removePrefix(", ")
    }

    // called when an option is selected from the option list
    fun onAddressOptionSelected(optionListData: OptionListModel.OptionListData) {
        // fetch the stored address associated with this option list item
        // if null the item will be the "Other" option
        addresses.find { it?.addressType.equals(optionListData.getDetail(), true) }?.let { customerAddress ->
            showAddress(customerAddress.toJsonObject(), false, false)
        } ?: manualAddress?.let { jsonObject ->
            showAddress(jsonObject, true, true)
        } ?: showAddressMessage()
    }

    /**
     * The first non-null address becomes the checked option, so when residential is null and
     * office is present, office is checked. Each option's detail is the addressType, which
     * onAddressOptionSelected matches case-insensitively against the stored addresses.
     */
    fun populateAddressOptions(attributes: OnboardingAPICustomerData?) {
        val optionListItems = mutableListOf<OptionItem>()
        // Get addresses in the following order - "residential", "office", then "home".
        addresses.clear()
        addresses.add(attributes?.body?.attributes?.residential)
        addresses.add(attributes?.body?.attributes?.office)
        addresses.add(attributes?.body?.attributes?.home)
        // The index counts only non-null addresses, which is why the first existing address is
        // checked even when residential is missing.
        addresses.filterNotNull().forEachIndexed { index, address: CustomerAddress ->
            optionListItems.add(OptionItem(OnboardingTranslationHelper.getLocalizedText(address.addressType ?: ""), address.addressType, index == 0))
        }

        // Add "Other" option to the list, but don't set it selected. Other should always be last
        if (addresses.isNotEmpty()) {
            // The one-off option uses the same key for its label and its detail, so its selection
            // matches no stored addressType that differs from that key and falls through to the
            // manual address or the prompt.
            optionListItems.add(OptionItem("one_off_delivery_address", "one_off_delivery_address", checked = false))
        }
        (dataProvider as DeliveryDataProvider).setOptionLists(optionListItems.toList())
    }

    /**
     * The text shown is whatever objectDataProvider returns for the title key, or a single space
     * when that lookup gives null; the view is made clickable so an address can then be entered.
     */
    fun showAddressMessage(title: String = "delivery_address_validation_message") {
        (dataProvider?.getFieldModel("address_view"))?.setClickable(true) // make the view clickable when this is shown
        (dataProvider?.getFieldModel("address_view"))?.setValue(dataProvider?.objectDataProvider?.getValue(title) ?: " ")
        selectedAddress = null
    }

    /**
     * Stored addresses are shown non-clickable and manual ones clickable. A null jsonObject clears
     * selectedAddress, and also manualAddress when isManualEntry is true, but leaves the text in
     * the view unchanged.
     */
    fun showAddress(jsonObject: JSONObject?, isClickable: Boolean = false, isManualEntry: Boolean = false) {
        if (isManualEntry) {
            manualAddress = jsonObject
        }
        selectedAddress = jsonObject
        selectedAddress?.let {
            (dataProvider?.getFieldModel("address_view"))?.setClickable(isClickable)
            (dataProvider?.getFieldModel("address_view"))?.setValue(formatAddress(selectedAddress))
        }
    }

    companion object
}
