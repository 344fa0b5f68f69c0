/*
 * Drives the address step of onboarding, which goes through the required address types from the
 * stage config one screen at a time; each type also has a document-upload variant that uses a
 * single file-upload screen instead. applyStageConfig fills requiredAddressTypes and
 * documentsRequired. showScreen sets currentAddressType from the screen name and then builds the
 * screen view and custom fields. getFallbackAddressType chooses which type comes next.
 * currentAddressType is the shared state that decides the screen name, the stage field key, the
 * extra visible fields and the document lookup. submitAddressStage uploads attached documents
 * concurrently and submits the address JSON only when no upload reports failure.
 */
package com.lornedor.onboarding.ui.addressInfo

import android.content.ContentResolver

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.lornedor.foundation.common.Event
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.lowcode.controller.DropdownQuery
import com.lornedor.foundation.lowcode.view.DesignElementType
import com.lornedor.foundation.lowcode.view.documentpicker.DocumentPickerItem
import com.lornedor.onboarding.data.model.DocumentRequiredDTO
import com.lornedor.onboarding.data.model.OnboardingCustomField
import com.lornedor.onboarding.data.model.OnboardingFieldValidations
import com.lornedor.onboarding.data.model.OnboardingStageConfig
import com.lornedor.onboarding.domain.usecases.CancelStageUseCase
import com.lornedor.onboarding.domain.usecases.CheckEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.CreateCustomerUseCase
import com.lornedor.onboarding.domain.usecases.DeleteCustomerDocumentUseCase
import com.lornedor.onboarding.domain.usecases.FetchCustomFieldsUseCase
import com.lornedor.onboarding.domain.usecases.GetAccessTokenUseCase
import com.lornedor.onboarding.domain.usecases.GetActiveWorkflowsUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerStageDataUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingScreenViewDTOUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingStageFormUseCase
import com.lornedor.onboarding.domain.usecases.GetStageConfigUseCase
import com.lornedor.onboarding.domain.usecases.GetUserInfoUseCase
import com.lornedor.onboarding.domain.usecases.GetWorkflowDetailsUseCase
import com.lornedor.onboarding.domain.usecases.SubmitStageDataUseCase
import com.lornedor.onboarding.domain.usecases.UploadDocumentUseCase
import com.lornedor.onboarding.lowcode.AddressInfoDataProvider
import com.lornedor.onboarding.lowcode.OnboardingDataProvider
import com.lornedor.onboarding.lowcode.getAttribute
import com.lornedor.onboarding.ui.common.IMultiScreenViewModel
import com.lornedor.onboarding.ui.common.SBSOnboardingMultiScreenBaseViewModel

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

/**
 * Every constructor dependency is passed straight to the base view model; this class adds only
 * address-type state and the logic that uses it.
 */
class SBSOnboardingAddressInfoViewModel(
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
    cancelStageUseCase: CancelStageUseCase,
    uploadDocumentUseCase: UploadDocumentUseCase,
    deleteDocumentUseCase: DeleteCustomerDocumentUseCase
) : SBSOnboardingMultiScreenBaseViewModel(
    getAccessTokenUseCase, getUserInfoUseCase, getActiveWorkflowsUseCase, getWorkflowDetailsUseCase,
    getOnboardingScreenViewDTOUseCase, createCustomerUseCase, checkEligibilityCriteriaUseCase,
    getOnboardingStageFormUseCase, fetchCustomFieldsUseCase, getStageConfigUseCase, getCustomerUseCase,
    getCustomerStageDataUseCase, submitStageDataUseCase, cancelStageUseCase, uploadDocumentUseCase, deleteDocumentUseCase
),
    IMultiScreenViewModel {

    /**
     * Exposed as initialStage, so this string is also the stage name passed to loadCustomFields on
     * a first load.
     */
    private val title = "Address"
    /**
     * Screen name used when the address type is not recognised.
     */
    private val defaultStageName = "address_info"
    /**
     * Replaced through setCurrentStage and read back through currentStageName, for example by
     * getFirstAddressType.
     */
    private var stageName = "address"
    /**
     * Read by both isInitialState and isEditMode, and set from showScreen's isFirstLoad argument
     * once the screen view is ready.
     */
    private var firstLoad: Boolean = true
    /**
     * Holds an SBSAddressType value string; screen names passed to showScreen are stored here
     * unchanged.
     */
    private var currentAddressType: String = SBSAddressType.RESIDENTIAL.value
    /**
     * Order matters: it decides which type comes first, the next-type lookup and the
     * residential-before-home check.
     */
    private var requiredAddressTypes: List<String>? = null
    /**
     * Entries may be null; each non-null entry is matched to an address type by its addressType
     * field.
     */
    private var documentsRequired: List<DocumentRequiredDTO?>? = null

    /**
     * Carries the stage title that initAddressType reads from the data provider.
     */
    private val stageTitleEvents = MutableLiveData<Event<String>>()
    val stageTitleLiveData: LiveData<Event<String>>
        get() = stageTitleEvents

    /**
     * Posted with true by submitAddressStage when at least one upload returns false, and in that
     * case the stage is not submitted.
     */
    private val submitSuccessEvents = MutableLiveData<Event<Boolean>>()
    val submitSuccessLiveData: LiveData<Event<Boolean>>
        get() = submitSuccessEvents

    /** Returns the screen name to display based on the currently selected address type. */
    fun getScreenName(): String = if (isDocumentUploadType()) "file_upload" else SBSAddressType.fromValue(currentAddressType)?.let {
        // Example: "office" gives "address_info_office". Document-upload types never get this far,
        // because they return "file_upload" first.
        when (it) {
            SBSAddressType.RESIDENTIAL -> "address_info_residential"
            SBSAddressType.OFFICE -> "address_info_office"
            SBSAddressType.HOME -> "address_info_home"
            else -> defaultStageName
        }
    } ?: defaultStageName

    fun isInitialState(): Boolean {
        return firstLoad
    }

    /** Returns true if the current address type is one of the document-upload-only types. */
    fun isDocumentUploadType(): Boolean = arrayOf(
        SBSAddressType.HOME_DOCUMENT_UPLOAD,
        SBSAddressType.RESIDENTIAL_DOCUMENT_UPLOAD,
        SBSAddressType.OFFICE_DOCUMENT_UPLOAD
    ).contains(SBSAddressType.fromValue(currentAddressType))

    /**
     * Edit mode follows the same firstLoad flag that isInitialState reads.
     */
    override fun isEditMode(): Boolean {
        return firstLoad
    }

    override fun setCustomFields(customFields: List<OnboardingCustomField>?) {
        // The base class stores the fields first; the address data provider then gets the same
        // list when the provider is an AddressInfoDataProvider.
        super.setCustomFields(customFields)
        (getDataProvider() as? AddressInfoDataProvider)?.setAddressCustomFields(customFields)
    }

    override fun addCustomFieldsToAttributes(attributes: JSONObject): JSONObject {
        // The string round trip builds a separate object, so removing keys below does not change
        // the caller's attributes.
        val attributesCopy = JSONObject(attributes.toString())
        val customFields = JSONObject()
        this.getCustomFields()?.let { fieldList ->
            fieldList.forEach {
                // One array per custom field, with one entry for each address object that holds
                // that field.
                val data = JSONArray()
                // Each top-level key is an address type whose value is an address object.
                for (addressKey in attributesCopy.keys()) {
                    val addressAttributesObject = attributesCopy.getJSONObject(addressKey)
                    if (addressAttributesObject.has(it.identifier)) {
                        // Example: with {"residential":{"cf1":"a"},"office":{"cf1":"b"}} and field
                        // cf1, custom_fields.cf1 gets two entries whose types are "residential"
                        // and "office".
                        getCustomFieldValue(it, addressAttributesObject.optString(it.identifier), "")?.let { value ->
                            data.put(JSONObject().apply {
                                // The category is always the current address type, whichever
                                // address the value came from.
                                put("category", getStageFieldKey())
                                put("value", value)
                                put("type", addressKey)
                            })
                        }
                        // The identifier is removed even if no value was produced, so custom field
                        // keys never remain inside the address objects.
                        attributesCopy.getJSONObject(addressKey).remove(it.identifier)
                    }
                }
                // Fields not found in any address are left out of custom_fields instead of being
                // sent as empty arrays.
                if (data.length() != 0) {
                    customFields.put(it.identifier, data)
                }
            }
            // Added whenever a custom field list exists, even if the resulting object is empty.
            attributesCopy.put("custom_fields", customFields)
        }
        return attributesCopy
    }

    /** Adds the home country toggle or the file picker list to the visible fields depending on the address type. */
    override fun filterVisibleFields(visibleFields: ArrayList<String>): ArrayList<String> {
        if (currentAddressType == SBSAddressType.HOME.value && isResidentialBeforeHome()) {
            // The home country toggle is shown only on the HOME screen, and only when residential
            // was collected earlier in the required order.
            visibleFields.add("home_country_address_toggle")
        } else if (isDocumentUploadType()) {
            visibleFields.add("file_picker_list")
        }

        // The extra key is added before the base filtering, so the base class also processes it.
        return super.filterVisibleFields(visibleFields)
    }

    /** Returns true if RESIDENTIAL is a required address type and comes before HOME in the required order. */
    private fun isResidentialBeforeHome(): Boolean {
        // Without a config list there is no order to compare.
        if (requiredAddressTypes == null) {
            return false
        }
        if (!requiredAddressTypes!!.contains(SBSAddressType.RESIDENTIAL.value)) {
            return false
        }
        // Example: ["residential","home"] gives 0 < 1, which is true. If HOME is missing, indexOf
        // returns -1, so the check is false.
        return requiredAddressTypes!!.indexOf(SBSAddressType.RESIDENTIAL.value) < requiredAddressTypes!!.indexOf(SBSAddressType.HOME.value)
    }

    fun getFirstAddressType(callback: (String) -> Unit) {
        // Uses the config already loaded when it contains the list; otherwise it loads the config
        // for the current stage name and answers inside that listener.
        if (getCurrentStageConfig()?.config?.getAsJsonArray("required_address_types") != null) {
            // An empty list or a missing list gives an empty string to the callback.
            callback(getCurrentStageConfig()?.config?.getAsJsonArray("required_address_types")?.firstOrNull()?.asString ?: "")
        } else {
            getStageConfig(currentStageName) {
                callback(it.config?.getAsJsonArray("required_address_types")?.firstOrNull()?.asString ?: "")
            }
        }
    }

    /**
     * Selects the first required address type, passes it to the data provider and publishes the stage title.
     */
    private fun initAddressType() {
        // Leaves the current type as it is when the config lists no required types.
        if (!requiredAddressTypes.isNullOrEmpty()) {
            currentAddressType = requiredAddressTypes?.first() ?: ""
            (getDataProvider() as? AddressInfoDataProvider)?.setAddressType(currentAddressType)
            // The title comes from the data provider only after the provider has been given the
            // new address type.
            val stageTitle = getDataProvider()?.objectDataProvider?.getValue("address_stage_title")
            if (stageTitle != null) {
                stageTitleEvents.postValue(Event(stageTitle))
            }
        }
    }

    fun setFirstLoad(value: Boolean) {
        firstLoad = value
    }

    override fun onUpdateMandatoryField(
        sbsDesignElementDTO: SBSDesignElementDTO,
        validation: OnboardingFieldValidations
    ) {
        // Special handling applies only when the validation targets this element's attribute.
        if (sbsDesignElementDTO.getAttribute() == validation.fieldName) {
            when (DesignElementType.fromTypeName(sbsDesignElementDTO.type)) {
                DesignElementType.FULLSCREEN_DROPDOWN -> {
                    // A dropdown query needs a list id, a list name, and a category equal to the
                    // address type shown now; otherwise the base behaviour handles it.
                    if (validation.listId.isNullOrEmpty() || validation.listName.isNullOrEmpty() || currentAddressType != validation.category) {
                        return super.onUpdateMandatoryField(sbsDesignElementDTO, validation)
                    }
                    // Registers the query in the data provider instead of calling the base
                    // handler; the non-null assertions rely on the checks just above.
                    getDataProvider()?.putDropDownQuery(
                        sbsDesignElementDTO.getAttribute(),
                        DropdownQuery(validation.listId!!, validation.listName!!, validation.fieldName, validation.category!!)
                    )
                }
                else -> super.onUpdateMandatoryField(sbsDesignElementDTO, validation)
            }
        } else {
            super.onUpdateMandatoryField(sbsDesignElementDTO, validation)
        }
    }

    override fun start(dataProvider: OnboardingDataProvider, stageName: String, resourceId: Int) {
        // Only the data provider is stored here.
        setDataProvider(dataProvider)
    }

    /**
     * Reads the required address types, the required documents, the max file upload size and the
     * per-document upload limit from the stage config.
     */
    override fun applyStageConfig(stageConfig: OnboardingStageConfig?) {
        val config = stageConfig?.config
        // A config without this key leaves the earlier requiredAddressTypes in place.
        if (config?.has("required_address_types") == true) {
            config.run {
                requiredAddressTypes = get("required_address_types").asJsonArray.map { it.asString }
            }
            // currentAddressType starts as the RESIDENTIAL value, so the first required type is
            // chosen here only if something has set it to an empty string.
            if (currentAddressType.isEmpty())
                initAddressType()
        }
        if (config?.has("documents_required") == true) {
            documentsRequired = config.get("documents_required")?.asJsonArray?.map {
                Gson().fromJson(it, DocumentRequiredDTO::class.java)
            }
            // The size limit is read only when documents_required is also present in the config.
            if (config.has("max_file_upload_size")) {
                // The size string is stored through setCustomerIdValue and then read back from
                // there for the data provider.
                setCustomerIdValue(config.get("max_file_upload_size").asString)
                (getDataProvider() as? AddressInfoDataProvider)?.setMaxFileUploadSize(getCustomerIdValue())
            }
        }
        // Runs on every call, including on a list kept from an earlier config; if the limit key is
        // missing, each entry's limit is set to null.
        documentsRequired?.forEach { doc ->
            doc?.maxDocumentCountAllowed = config?.get("address_document_type_upload_limit")?.asInt
        }
        // The base class applies the config after this class's own fields are set.
        super.applyStageConfig(stageConfig)
    }

    /**
     * For document-upload address types, sets the "attribute" and multiple-document support on the
     * file-picker-list-default element of the screen view before loading the stage config.
     */
    override fun getStageConfig(stageName: String, listener: ((OnboardingStageConfig) -> Unit)?) {
        if (isDocumentUploadType()) {
            // Only the props of the shared screenViewDTO are changed, and this happens before the
            // base class loads the config.
            val viewScreen = screenViewDTO
            val filePickerList = viewScreen?.contents?.first { it.identifier == "file-picker-list-default" }
            val attributes = filePickerList?.props?.asJsonObject
            attributes?.addProperty("attribute", "file_picker_list")
            attributes?.addProperty("is_support_multiple_document", true)
        }
        super.getStageConfig(stageName, listener)
    }

    /**
     * The stage name used when custom fields are loaded on a first load.
     */
    override val initialStage: String get() = title

    /**
     * Used as the category of each custom field entry built in addCustomFieldsToAttributes.
     */
    override fun getStageFieldKey(): String = currentAddressType

    override fun setCurrentStage(stageName: String) {
        this.stageName = stageName
    }

    override val currentStageName: String get() = this.stageName

    /**
     * Document-upload types show a single file-upload screen, so they are not treated as
     * multi-screen.
     */
    override fun isMultiScreen(): Boolean = !isDocumentUploadType()

    /**
     * Updates currentAddressType, sets up the screen view and then either loads the custom fields or reapplies the loaded ones.
     */
    override fun showScreen(screenName: String, screenIndex: Int, isFirstLoad: Boolean) {
        // currentAddressType is set after the base call and before the coroutine starts, so
        // getScreenName below already uses the new type.
        super.showScreen(screenName, screenIndex, isFirstLoad)
        currentAddressType = screenName
        viewModelScope.launch {
            // Set to true here; this coroutine does not post the matching false.
            loadingEvents.postValue(Event(true))
            val screenViewDTO = setUpScreenViewDTOAsync(getScreenName(), screenIndex)
            screenViewDTO.await()
            // firstLoad is updated only once the screen view is ready, and it decides whether
            // custom fields are loaded or reapplied.
            setFirstLoad(isFirstLoad)
            if (isInitialState()) {
                loadCustomFields(this@SBSOnboardingAddressInfoViewModel.initialStage)
            } else {
                // Applies the stored list again so the data provider gets it for the new address
                // type.
                setCustomFields(this@SBSOnboardingAddressInfoViewModel.getCustomFields())
            }
        }
    }

    fun getSelectedAddressType(): String = currentAddressType

    /** Returns the required address type that follows the given one in requiredAddressTypes, if any. */
    private fun getNextAddressType(addressType: String): SBSAddressType? {
        if (requiredAddressTypes != null) {
            // If addressType is not in the list, indexOf gives -1 and the first required type is
            // returned.
            val currentIndex = requiredAddressTypes!!.indexOf(addressType)
            // The last required type has no next type, so the result is null.
            if (currentIndex < requiredAddressTypes!!.size - 1) {
                return SBSAddressType.fromValue(requiredAddressTypes!![currentIndex + 1])
            }
        }
        return null
    }

    fun getFallbackAddressType(): SBSAddressType? {
        // Each base type maps to its document-upload variant, which is used when that type has a
        // document requirement.
        val documentUploads = mapOf(
            SBSAddressType.OFFICE to SBSAddressType.OFFICE_DOCUMENT_UPLOAD,
            SBSAddressType.RESIDENTIAL to SBSAddressType.RESIDENTIAL_DOCUMENT_UPLOAD,
            SBSAddressType.HOME to SBSAddressType.HOME_DOCUMENT_UPLOAD
        )
        // Example: required ["residential","office"] and current "residential" gives
        // RESIDENTIAL_DOCUMENT_UPLOAD when residential needs a document, otherwise OFFICE. From
        // RESIDENTIAL_DOCUMENT_UPLOAD the result is OFFICE.
        return when (val type = SBSAddressType.fromValue(currentAddressType)) {
            SBSAddressType.RESIDENTIAL,
            SBSAddressType.OFFICE,
            SBSAddressType.HOME -> {
                if (hasDocumentForCurrentType()) {
                    documentUploads[type]
                } else {
                    // Without a document requirement, the flow moves to the next required type.
                    type.value.let { getNextAddressType(it) }
                }
            }
            // After a document-upload screen, the flow continues from the position of its base
            // type.
            SBSAddressType.RESIDENTIAL_DOCUMENT_UPLOAD -> getNextAddressType(SBSAddressType.RESIDENTIAL.value)
            SBSAddressType.OFFICE_DOCUMENT_UPLOAD -> getNextAddressType(SBSAddressType.OFFICE.value)
            SBSAddressType.HOME_DOCUMENT_UPLOAD -> getNextAddressType(SBSAddressType.HOME.value)
            else -> null
        }
    }

    /**
     * Compares the raw current type, so it only matches base types, unlike
     * getDocumentRequiredForCurrentType, which maps the type first.
     */
    private fun hasDocumentForCurrentType(): Boolean = documentsRequired?.firstOrNull { it?.addressType == currentAddressType } != null

    /** Returns the document-requirement entry for the currently selected address type. */
    fun getDocumentRequiredForCurrentType(): DocumentRequiredDTO? = documentsRequired?.firstOrNull { it?.addressType == this.getDocumentTypeKey() }

    /** Maps the current address type, including the document-upload types, to its base address type. */
    fun getDocumentTypeKey(): String? = SBSAddressType.fromValue(currentAddressType)?.let {
        // Returns null for any value that fromValue does not recognise.
        when (it) {
            SBSAddressType.HOME -> SBSAddressType.HOME.value
            SBSAddressType.RESIDENTIAL -> SBSAddressType.RESIDENTIAL.value
            SBSAddressType.OFFICE -> SBSAddressType.OFFICE.value
            SBSAddressType.RESIDENTIAL_DOCUMENT_UPLOAD -> SBSAddressType.RESIDENTIAL.value
            SBSAddressType.OFFICE_DOCUMENT_UPLOAD -> SBSAddressType.OFFICE.value
            SBSAddressType.HOME_DOCUMENT_UPLOAD -> SBSAddressType.HOME.value
        }
    }

    /**
     * Uploads every document attached to the addresses. If any upload fails, emits an event;
     * otherwise submits the addresses without their document fields.
     */
    fun submitAddressStage(contentResolver: ContentResolver) {
        // Loading is posted before the coroutine starts.
        loadingEvents.postValue(Event(true))
        viewModelScope.launch {
            val addressesJson = (getDataProvider() as? AddressInfoDataProvider)?.addressesJson
            val attachmentMap: ArrayList<Pair<String, DocumentPickerItem?>> = arrayListOf()
            val documents = addressesJson?.keys()
            // Without address JSON there is nothing to upload, and stripDocumentFields passes the
            // null through to submitStage.
            if (documents == null) {
                submitStage(stripDocumentFields((getDataProvider() as? AddressInfoDataProvider)?.addressesJson))
                return@launch
            }
            while (documents.hasNext()) {
                val addressType = documents.next()
                (getDataProvider() as? AddressInfoDataProvider)?.addressesJson
                    ?.optJSONObject(addressType)?.run {
                        optJSONArray("documents")?.let { attachments ->
                            for (i in 0 until attachments.length()) {
                                // Items that are not DocumentPickerItem are still queued, as null.
                                val attachmentObject = attachments.get(i) as? DocumentPickerItem
                                attachmentMap.add(Pair(addressType, attachmentObject))
                            }
                        }
                    }
            }

            // The uploads run concurrently in viewModelScope, and awaitAll keeps their results in
            // queue order.
            val uploadsQueue = attachmentMap.map {
                async {
                    uploadDocument(it, contentResolver)
                }
            }.awaitAll()

            // With no attachments the list is empty, so any() is false and the stage is submitted.
            if (uploadsQueue.any { !it }) {
                submitSuccessEvents.postValue(Event(true))
            } else {
                submitStage(stripDocumentFields((getDataProvider() as? AddressInfoDataProvider)?.addressesJson))
            }
        }
    }

    /** Removes the "documents" and "home_country_address_toggle" keys from every address object before sending to the API. */
    private fun stripDocumentFields(jsonObject: JSONObject?): JSONObject? {
        // Keys are removed from the object passed in, and that same object is returned.
        return jsonObject?.run {
            keys()?.let { keys ->
                while (keys.hasNext()) {
                    // Top-level values that are not objects are skipped.
                    val addressObject = jsonObject.optJSONObject(keys.next())
                    addressObject?.remove("documents")
                    addressObject?.remove("home_country_address_toggle")
                }
            }
            jsonObject
        }
    }

}
