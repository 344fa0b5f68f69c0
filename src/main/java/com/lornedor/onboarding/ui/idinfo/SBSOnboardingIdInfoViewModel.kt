/*
 * Drives the ID-information onboarding stage. It reads the stage config into required ID screens,
 * required document types and per-type file limits, then posts the document picker items and the
 * stage title through LiveData. It also turns validation errors from the server into a JSON array
 * for the screen. Most behaviour comes from SBSOnboardingMultiScreenBaseViewModel, which this
 * class adjusts by overriding hooks such as applyStageConfig, showScreen and
 * addCustomFieldsToAttributes. The title and hint are set through the data provider that start
 * stores, and they are skipped while no provider of the right kind is present. The attributes kept
 * by setAttributes are what clearDocuments edits and resubmits.
 */
package com.lornedor.onboarding.ui.idinfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lornedor.foundation.common.Event
import com.lornedor.foundation.data.network.entity.error.ErrorResponse
import com.lornedor.foundation.lowcode.view.documentpicker.DocumentPickerItem
import com.lornedor.onboarding.data.model.IdInfoConfigDTO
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
import com.lornedor.onboarding.lowcode.IdInfoDataProvider
import com.lornedor.onboarding.lowcode.OnboardingDataProvider
import com.lornedor.onboarding.ui.common.SBSOnboardingErrorMessage
import com.lornedor.onboarding.ui.common.SBSOnboardingMultiScreenBaseViewModel

import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

class SBSOnboardingIdInfoViewModel(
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
    getAccessTokenUseCase,
    getUserInfoUseCase,
    getActiveWorkflowsUseCase,
    getWorkflowDetailsUseCase,
    getOnboardingScreenViewDTOUseCase,
    createCustomerUseCase,
    checkEligibilityCriteriaUseCase,
    getOnboardingStageFormUseCase,
    fetchCustomFieldsUseCase,
    getStageConfigUseCase,
    getCustomerUseCase,
    getCustomerStageDataUseCase,
    submitStageDataUseCase,
    cancelStageUseCase,
    uploadDocumentUseCase,
    deleteDocumentUseCase
) {

    /**
     * Set from showScreen's completed flag once the screen DTO has loaded; it also answers
     * isEditMode and decides whether custom fields are reloaded.
     */
    private var stageCompleted: Boolean = false
    /**
     * Required ID types from the config, in config order; the first becomes the current screen
     * when none is shown yet.
     */
    private var screenTypes: List<String>? = null
    /**
     * Document types that each get a picker item; null until a config is applied.
     */
    private var documentTypes: List<String>? = null
    /**
     * Uploads needed before isUploadComplete returns true; it is 0 when the config has no minimum,
     * which makes any count complete.
     */
    private var maxDocuments: Int = 0

    /**
     * Per-document-type JSON from the config, read by getFileLimit as integer file limits.
     */
    private var idInfoAttributes: JsonObject? = null
    /**
     * Last stage attributes given to setAttributes; clearDocuments edits and resubmits this same
     * object.
     */
    private var attributes: JSONObject? = null
    /**
     * Length of the attributes' documents array, or null when that entry is not an array.
     */
    private var documentCount: Int? = null
    /**
     * Replaced by setCurrentStage and reported as currentStageName.
     */
    private var stageName = "id_info"

    /**
     * Used as initialStage and as the stage whose custom fields are reloaded for a completed
     * stage.
     */
    private val screenKey: String = "IdInfo"

    private val stageTitleLiveData: MutableLiveData<Event<String>> = MutableLiveData()
    val stageTitle: LiveData<Event<String>> get() = stageTitleLiveData

    /**
     * Pairs the picker items with maxDocuments so the screen receives both in one update.
     */
    private val documentItemsLiveData =
        MutableLiveData<Pair<ArrayList<DocumentPickerItem>, Int>>()
    val documentItems: LiveData<Pair<ArrayList<DocumentPickerItem>, Int>> get() = documentItemsLiveData

    /**
     * Empty until a config or showScreen sets it; while empty, the title load is triggered and the
     * screen DTO falls back to id_information.
     */
    private var currentScreen: String = ""

    private val validationErrorsLiveData: MutableLiveData<Event<JSONArray>> = MutableLiveData()
    val validationErrors: LiveData<Event<JSONArray>> get() = validationErrorsLiveData

    fun getScreenTypes() = screenTypes

    fun getCurrentScreen() = currentScreen

    fun isStageCompleted() = stageCompleted

    fun hasDocumentTypes(): Boolean = (documentTypes?.size ?: 0) > 0

    /**
     * For example, with maxDocuments 2, one upload gives false and two give true.
     */
    fun isUploadComplete(uploadedCount: Int) = uploadedCount >= maxDocuments

    fun setStageCompleted(completed: Boolean) {
        stageCompleted = completed
    }

    fun getDocumentCount() = documentCount

    fun setDocumentCount(count: Int?) {
        documentCount = count
    }

    fun setAttributes(data: JSONObject?) {
        attributes = data
        // documentCount changes only when a documents key is present, so attributes without one
        // keep the earlier count.
        if (data != null && data.has("documents")) {
            documentCount = data.optJSONArray("documents")?.length()
        }
    }

    /**
     * Moves each custom field's array out of the top level into a custom_fields object, rewriting
     * each item's value through getCustomFieldValue. For example, {"f1":[{"value":"a"}]} with a
     * custom field f1 becomes {"custom_fields":{"f1":[...]}}. Items whose mapped value is null are
     * dropped, and a field whose value is not an array is removed without being copied. When
     * getCustomFields returns null, the attributes come back untouched with no custom_fields key.
     * The object passed in is mutated and returned.
     */
    override fun addCustomFieldsToAttributes(attributes: JSONObject): JSONObject {
        val customFieldsObject = JSONObject()
        getCustomFields()?.let { customFields ->
            customFields.forEach { field ->
                if (attributes.has(field.identifier)) {
                    val fieldValue = attributes.optJSONArray(field.identifier)
                    fieldValue?.let { values ->
                        val jsonArray = JSONArray()
                        for (index in 0 until values.length()) {
                            val data = values.optJSONObject(index)
                            val value = getCustomFieldValue(field, data?.optString("value"), "")
                            value?.let {
                                data?.put("value", it)
                                jsonArray.put(data)
                            }
                        }
                        customFieldsObject.put(field.identifier, jsonArray)
                    }
                    attributes.remove(field.identifier)
                }
            }
            // custom_fields is added even when no field matched, as an empty object.
            attributes.put("custom_fields", customFieldsObject)
        }
        return attributes
    }

    /**
     * Removes the documents entry in place, then submits the remaining attributes, or null if
     * setAttributes never received any.
     */
    fun clearDocuments() {
        attributes?.takeIf { it.has("documents") }?.apply {
            remove("documents")
        }
        super.submitStage(attributes)
    }

    /**
     * The caller's list is mutated, so the file picker stays visible after the base filtering.
     */
    override fun filterVisibleFields(visibleFields: ArrayList<String>): ArrayList<String> {
        visibleFields.add("file_picker_list")
        return super.filterVisibleFields(visibleFields)
    }

    /**
     * Parses the config JSON into IdInfoConfigDTO. The base applyStageConfig runs once either way:
     * through populateDocuments when a config is present, and directly when it is absent.
     */
    override fun applyStageConfig(stageConfig: OnboardingStageConfig?) {
        var applied = false
        stageConfig?.config?.let { config ->
            val configDto = Gson().fromJson(config, IdInfoConfigDTO::class.java)

            screenTypes = configDto.requiredIdType
            // Only the first applied config picks the screen and title; later ones keep the screen
            // already shown.
            if (currentScreen.isEmpty()) {
                loadStageTitle()
            }

            documentTypes = configDto.documentRequired
            maxDocuments = configDto.minDocType?.toInt() ?: 0
            idInfoAttributes = configDto.allowedDocumentUpload

            // The value set here is read back just below as the data provider's hint parameter.
            setCustomerIdValue(configDto.maxFileSizeUpload)

            (getDataProvider() as? IdInfoDataProvider)?.apply {
                setHintParameter(getCustomerIdValue())
            }
            populateDocuments(stageConfig)
            applied = true
        }

        if (!applied) {
            super.applyStageConfig(stageConfig)
        }
    }

    override fun setCurrentStage(stage: String) {
        stageName = stage
    }

    /**
     * Validation errors go to validationErrors as a JSON array holding only the JSONObject params;
     * other params are dropped. When such an error has no params, nothing is posted and the base
     * handler is not called either. Every other error goes to the base handler.
     */
    override fun showError(
        exception: Exception?,
        errorResponse: ErrorResponse?,
        showOnlySpecificErrors: Boolean
    ) {
        val error = SBSOnboardingErrorMessage.fromValue(errorResponse?.errorMessage)
        if (error == SBSOnboardingErrorMessage.VALIDATION_ERROR) {
            errorResponse?.params?.let { errorParams ->
                val errors = JSONArray().apply {
                    errorParams.forEach { param ->
                        if (param is JSONObject) {
                            put(param)
                        }
                    }
                }
                validationErrorsLiveData.value = Event(errors)
            }
        } else {
            super.showError(exception, errorResponse, showOnlySpecificErrors)
        }
    }

    /**
     * Only the data provider is stored here.
     */
    override fun start(dataProvider: OnboardingDataProvider, stageName: String, resourceId: Int) {
        setDataProvider(dataProvider)
    }

    override val initialStage: String get() = screenKey

    override val currentStageName: String get() = stageName

    /**
     * The base showScreen runs before currentScreen changes. The coroutine marks loading and waits
     * for the screen DTO, then records completed. As a result, isEditMode reflects the new screen
     * only after the DTO has loaded.
     */
    override fun showScreen(_screenName: String, index: Int, completed: Boolean) {
        super.showScreen(_screenName, index, completed)
        currentScreen = _screenName
        viewModelScope.launch {
            loadingEvents.value = Event(true)
            setUpScreenViewDTOAsync(currentScreen.ifEmpty { "id_information" }, index).await()
            setStageCompleted(completed)
            // A completed stage reloads its custom fields, otherwise the cached ones are shown
            if (isStageCompleted()) {
                loadCustomFields(initialStage)
            } else {
                setCustomFields(getCustomFields())
            }
        }
    }

    override fun getStageFieldKey() = "id_information"

    override fun isEditMode(): Boolean = stageCompleted


    /**
     * True for every screen other than the file upload screen, including an empty or unknown name,
     * because findByType then returns null.
     */
    override fun isMultiScreen(): Boolean =
        IdInformationScreens.findByType(currentScreen) != IdInformationScreens.DOCUMENT_UPLOAD_SCREEN

    /**
     * Does nothing while screenTypes is null or empty. Otherwise the first type becomes
     * currentScreen and the data provider's idType, and the title is posted only when the provider
     * has a value for it.
     */
    private fun loadStageTitle() {
        screenTypes?.takeIf { it.isNotEmpty() }?.let { types ->
            currentScreen = types.firstOrNull() ?: ""
            (getDataProvider() as? IdInfoDataProvider)?.idType = currentScreen
            getDataProvider()?.objectDataProvider?.getValue("id_info_stage_title")
                ?.also {
                    stageTitleLiveData.value = Event(it)
                }

        }
    }

    /**
     * Builds one picker item per document type, so null document types post an empty list, then
     * posts the items with maxDocuments before the base config is applied. Each item's position
     * holds that type's file limit.
     */
    private fun populateDocuments(stageConfig: OnboardingStageConfig) {
        val docs = arrayListOf<DocumentPickerItem>()
        documentTypes?.forEach { type ->
            val item = DocumentPickerItem().apply {
                name = "id_info_document_$type"
                subtitle = type
                documentIdentifier = type
                position = getFileLimit(type)
            }
            docs.add(item)
        }
        documentItemsLiveData.value = Pair(docs, maxDocuments)
        super.applyStageConfig(stageConfig)
    }

    // Falls back to 2 when the id type has no configured limit
    private fun getFileLimit(idType: String): Int =
        idInfoAttributes?.get(idType)?.asInt ?: 2

    companion object
}
