/*
 * Runs one custom-info onboarding stage. It loads the stage's custom fields and config, builds a
 * list of required documents for picking, uploads each picked document and then submits the stage
 * attributes. The three-argument start waits for two callback-based loads through a pair of
 * CompletableFutures and publishes the combined stage JSON on startEventResults. The lateinit
 * stageConfig must be set first, by onStageConfigLoaded or that start, before loadDocumentList or
 * processStageData run. Upload outcomes go to documentStatusResults as (identifier, success)
 * pairs, and submitUploadedDocuments compares its count against documentList before submitting.
 */
package com.lornedor.onboarding.ui.custom

import android.content.ContentResolver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.lornedor.foundation.common.Event
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.data.network.entity.error.ErrorResponse
import com.lornedor.foundation.lowcode.view.documentpicker.DocumentPickerItem
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.data.model.CustomFieldItem
import com.lornedor.onboarding.data.model.OnboardingStageConfig
import com.lornedor.onboarding.domain.usecases.CancelStageUseCase
import com.lornedor.onboarding.domain.usecases.CheckEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.CreateCustomerUseCase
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
import com.lornedor.onboarding.domain.usecases.UploadDocumentUseCaseRequestValue
import com.lornedor.onboarding.lowcode.OnboardingDataProvider
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.CompletableFuture

/**
 * Every use case except uploadDocumentUseCase is passed straight to the base view model; the
 * upload use case is kept here for uploadUserDocument.
 */
class SBSOnboardingUserCustomInfoViewModel(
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
    val uploadDocumentUseCase: UploadDocumentUseCase
) : SBSOnboardingBaseViewModel(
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
    cancelStageUseCase
) {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException; inside
     * processStageData that is caught and reported as the generic error.
     */
    private lateinit var stageConfig: OnboardingStageConfig

    private var stageAttributes: JSONObject? = null

    /**
     * Stays null until loadDocumentList finds "documents_required"; isAllDocumentsUploaded and
     * submitUploadedDocuments treat null as no documents required.
     */
    private var documentList: ArrayList<String>? = null
    private val documentItems = mutableListOf<DocumentPickerItem>()

    override var currentStageName: String = "custom"

    override fun setCurrentStage(stage: String) {
        currentStageName = stage
    }

    /**
     * Evaluated once at construction, after currentStageName is "custom", which falls to the else
     * branch and yields "CustomInfoFive"; later calls to setCurrentStage do not change it.
     */
    override val initialStage = getStageScreenName(currentStageName)

    private val fileListLiveData: MutableLiveData<List<DocumentPickerItem>> = MutableLiveData()
    private val fileList: LiveData<List<DocumentPickerItem>> = fileListLiveData
    internal val fileListResults: LiveData<List<DocumentPickerItem>>
        get() = fileList

    /**
     * The first value is the document identifier and the second is success; a null identifier is
     * posted by setStageAttributes when there is nothing to upload.
     */
    private val documentStatusLiveData: MutableLiveData<Pair<String?, Boolean>> = MutableLiveData()
    private val documentStatus: LiveData<Pair<String?, Boolean>> = documentStatusLiveData
    internal val documentStatusResults: LiveData<Pair<String?, Boolean>>
        get() = documentStatus

    private val startEventLiveData: MutableLiveData<Event<JSONObject>> = MutableLiveData()
    private val startEvent: LiveData<Event<JSONObject>> = startEventLiveData
    internal val startEventResults: LiveData<Event<JSONObject>>
        get() = startEvent

    fun setStageAttributes(attributes: JSONObject?) {
        stageAttributes = attributes
        // When the list is null or empty, (null, true) is posted so observers see the documents
        // step as already satisfied; assigning value must happen on the main thread.
        if (documentList.isNullOrEmpty()) {
            documentStatusLiveData.value = Pair(first = null, second = true)
        }
    }

    internal fun isAllDocumentsUploaded(uploadFileCount: Int): Boolean {
        // A null list returns true for any count; with three required documents, a count of 3
        // gives true and 2 gives false, and an empty list matches only a count of 0.
        return documentList?.size == null || uploadFileCount == documentList?.size
    }

    override fun loadCustomFields(
        model: String?,
        callback: ((List<CustomFieldItem>?) -> Unit)?
    ) {
        // The model argument is ignored; the screen name always comes from currentStageName.
        super.loadCustomFields(getStageScreenName(currentStageName), callback)
    }

    override fun filterVisibleFields(
        visibleFields: ArrayList<String>
    ): ArrayList<String> {
        // Appends to the caller's list before base filtering, so calling this twice with the same
        // list adds the key twice.
        visibleFields.add("file_picker_list")
        return super.filterVisibleFields(visibleFields)
    }

    override fun onStageConfigLoaded(stageConfig: OnboardingStageConfig) {
        this.stageConfig = stageConfig
        super.onStageConfigLoaded(stageConfig)
    }

    override fun start(dataProvider: OnboardingDataProvider, stageName: String, resourceId: Int) {
        // The given stageName is ignored and "custom_info" is always used.
        super.start(dataProvider, "custom_info", resourceId)
    }

    fun start(
        dataProvider: OnboardingDataProvider,
        overrideStageJSONObject: JSONObject,
        isFirstScreen: Boolean
    ) {
        setDataProvider(dataProvider)

        // The futures let the two loads finish in either order; thenCombine runs its block on the
        // thread that completes the later one, or right here if both are already complete, and
        // never runs if either callback is not invoked.
        val customFieldsFuture = CompletableFuture<List<CustomFieldItem>>()
        val stageConfigFuture = CompletableFuture<OnboardingStageConfig>()

        super.loadCustomFields(getStageScreenName(currentStageName)) {
            customFieldsFuture.complete(it)
        }

        getStageConfig(currentStageName) {
            stageConfigFuture.complete(it)
        }

        // Builds the stage payload once both the custom fields and the stage config are available
        customFieldsFuture.thenCombine(stageConfigFuture) { customFields, stageConfig ->
            setCustomFields(customFields)
            this.stageConfig = stageConfig
            val customFieldsFinal =
                getVisibleCustomFields(
                    customFields,
                    stageConfig
                )

            overrideStageJSONObject.put("stageOrder", dataProvider.getCurrentStageIndex())
            overrideStageJSONObject.put("processType", Onboarding.processType)
            // The flag stores the negation of shouldProceedWithProcess for the given
            // isFirstScreen.
            overrideStageJSONObject.put("isWorkflowFirstScreen", !shouldProceedWithProcess(isFirstScreen))
            overrideStageJSONObject.put("workflow_id", Onboarding.workflow?.workflowCode)
            // Gson serialises the visible fields to text, and JSONArray parses it back so the
            // fields nest as a real array rather than as a quoted string.
            overrideStageJSONObject.put("custom_fields", JSONArray(Gson().toJson(customFieldsFinal)))
            // This LiveData assignment needs the main thread, so the later of the two callbacks
            // must run there.
            startEventLiveData.value = Event(overrideStageJSONObject)

            overrideStageJSONObject
        }
    }

    // Fails when there are no field validations or a mandatory field is missing
    @Throws(JSONException::class)
    private fun validateJson(jsonString: String): JSONObject {
        val json = JSONObject(jsonString)
        // forEach returns Unit, so the elvis branch fires only when fieldValidations is null; an
        // empty list passes. mandatory is compared as the string "true", and a key present with
        // JSON null fails, so {"a":null} with mandatory field a throws.
        stageConfig.fieldValidations?.forEach {
            if (it.mandatory == "true" && (!json.has(it.fieldName) || json.isNull(it.fieldName))) {
                throw IllegalArgumentException("JSON validation failed.")
            }
        } ?: throw IllegalArgumentException("JSON validation failed.")
        return json
    }

    internal fun processStageData(jsonString: String) {
        // runCatching catches any Throwable, including JSONException from malformed text, and maps
        // every failure to the same generic error event.
        runCatching {
            validateJson(jsonString)
        }.onSuccess {
            super.submitStage(it)
        }.onFailure {
            errorEvents.value = Event(ErrorResponse("unknown_error_title"))
        }
    }

    fun loadDocumentList() {
        // A null config returns before documentItems is cleared or posted, so observers keep the
        // previous list.
        val jsonDocumentList = stageConfig.config
        jsonDocumentList?.let {
            if (it.has("documents_required")) {
                val gson = Gson()
                // toString turns the element back into JSON text for Gson; when the key is absent,
                // documentList keeps any earlier value.
                val jsonDocumentArray: JsonElement? = stageConfig.config?.get("documents_required")
                val jsonString = jsonDocumentArray.toString()
                documentList = gson.fromJson(
                    jsonString,
                    object : TypeToken<ArrayList<String>>() {}.type
                )
            }
            if (it.has("max_file_upload_size")) {
                val maxFileSize: JsonElement = it.get("max_file_upload_size")
                // The value's string form is passed to setCustomerIdValue; asString can throw for
                // an object value.
                setCustomerIdValue(maxFileSize.asString)
            }
        } ?: return

        // Clearing first stops repeated calls from accumulating entries; for ["id","proof"] the
        // names become "custom_info_id" and "custom_info_proof".
        documentItems.clear()
        documentList?.forEach { item ->
            val documentItem = DocumentPickerItem()
            documentItem.name = "custom_info_$item"
            documentItem.subtitle = item
            documentItem.documentIdentifier = item
            documentItems.add(documentItem)
        }
        // documentItems is cleared before the entries are added.
        fileListLiveData.value = documentItems
    }

    fun uploadUserDocument(documentItem: DocumentPickerItem, contentResolver: ContentResolver) {
        // An item that already has a non-empty url is reported as successful without uploading it
        // again.
        documentItem.document?.url?.let {
            if (it.isNotEmpty()) {
                documentStatusLiveData.value = Pair(documentItem.documentIdentifier, true)
                return
            }
        }
        // A missing workflow or customer id returns with no status posted, as does a null token or
        // fileUri inside the coroutine.
        val workflowCode = Onboarding.workflow?.workflowCode ?: return
        val customerId = getCustomerIdFromUserInfo() ?: return

        viewModelScope.launch {
            val token = getTokenAsync().await() ?: return@launch
            val fileUri = documentItem.document?.fileUri ?: return@launch
            loadingEvents.value = Event(true)
            val uploadDocumentUseCaseRequestValue = UploadDocumentUseCaseRequestValue(
                contentResolver,
                documentItem.documentIdentifier,
                fileUri,
                documentItem.document?.getDisplayName(contentResolver) ?: "myfile"
            )


            val uploadUseCaseResponse = uploadDocumentUseCase.upload(
                token, workflowCode, currentStageName, customerId, uploadDocumentUseCaseRequestValue
            )
            loadingEvents.value = Event(false)
            // Any result other than Result.Error counts as a successful upload.
            when (uploadUseCaseResponse) {
                is Result.Error -> {
                    documentStatusLiveData.value = Pair(documentItem.documentIdentifier, false)
                }
                else -> {
                    documentStatusLiveData.value = Pair(documentItem.documentIdentifier, true)
                }
            }
        }
    }

    fun submitUploadedDocuments(uploadFileCountInt: Int) {
        // Removing "documents" mutates the shared stageAttributes object that is then submitted.
        stageAttributes?.let {
            if (it.has("documents")) {
                it.remove("documents")
            }
        }
        documentList?.let {
            if (it.isNotEmpty()) {
                // With a non-empty list and a count that differs, nothing is submitted and nothing
                // is posted; for three required and two uploaded, the call does nothing.
                if (it.size == uploadFileCountInt) {
                    super.submitStage(stageAttributes)
                }
            } else {
                super.submitStage(stageAttributes)
            }
        } ?: kotlin.run {
            super.submitStage(stageAttributes)
        }
    }

    fun getStageScreenName(stageName: String): String {
        // Any other name, including the default "custom", maps to "CustomInfoFive".
        return when (stageName) {
            "custom_info_one" -> "CustomInfoOne"
            "custom_info_two" -> "CustomInfoTwo"
            "custom_info_three" -> "CustomInfoThree"
            "custom_info_four" -> "CustomInfoFour"
            else -> "CustomInfoFive"
        }
    }
}
