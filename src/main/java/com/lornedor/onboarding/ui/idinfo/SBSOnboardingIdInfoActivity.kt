/*
 * Runs the ID-information onboarding stage: it collects the form values and identity documents the
 * user enters, uploads each document, and handles the result when all uploads are done. The view
 * model is built lazily from use cases supplied by the service locator. setDataProvider must run
 * before bindViewModel and start, because the observers and the view model both use the same
 * IdInfoDataProvider. The upload counter kept in the view model is lowered once per finished
 * upload, and cleanup runs only when it reaches zero. The view model's current stage name is used
 * to drop repeated stage changes and tracking events.
 */
package com.lornedor.onboarding.ui.idinfo

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.EventObserver
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.documentpicker.DocumentPickerItem
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.R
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
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import com.lornedor.onboarding.ui.common.SBSOnboardingMultiScreenBaseActivity
import org.json.JSONArray
import org.json.JSONObject
import unnamed.SBSDocument

class SBSOnboardingIdInfoActivity :
    SBSOnboardingMultiScreenBaseActivity() {

    /**
     * The factory block runs only when the view model is first needed, and each use case comes
     * from its own new SBSOnboardingServiceLocator built with the application context.
     */
    private val viewModelLazy: SBSOnboardingIdInfoViewModel by viewModels {
        val getAccessTokenUseCase: GetAccessTokenUseCase =
            SBSOnboardingServiceLocator(applicationContext).getAccessToken()
        val getUserInfoUseCase: GetUserInfoUseCase =
            SBSOnboardingServiceLocator(applicationContext).getUserInfo()
        val getActiveWorkflowsUseCase: GetActiveWorkflowsUseCase =
            SBSOnboardingServiceLocator(applicationContext).getActiveWorkflows()
        val getWorkflowDetailsUseCase: GetWorkflowDetailsUseCase =
            SBSOnboardingServiceLocator(applicationContext).getWorkflowDetails()
        val getOnboardingScreenViewDTOUseCase: GetOnboardingScreenViewDTOUseCase =
            SBSOnboardingServiceLocator(applicationContext).getOnboardingScreenViewDTO()
        val createCustomerUseCase: CreateCustomerUseCase =
            SBSOnboardingServiceLocator(applicationContext).createCustomer()
        val checkEligibilityCriteriaUseCase: CheckEligibilityCriteriaUseCase =
            SBSOnboardingServiceLocator(applicationContext).checkEligibilityCriteria()
        val getOnboardingStageFormUseCase: GetOnboardingStageFormUseCase =
            SBSOnboardingServiceLocator(applicationContext).getOnboardingStageForm()
        val fetchCustomFieldsUseCase: FetchCustomFieldsUseCase =
            SBSOnboardingServiceLocator(applicationContext).fetchCustomFields()
        val getStageConfigUseCase: GetStageConfigUseCase =
            SBSOnboardingServiceLocator(applicationContext).getStageConfig()
        val getCustomerUseCase: GetCustomerUseCase =
            SBSOnboardingServiceLocator(applicationContext).getCustomer()
        val getCustomerStageDataUseCase: GetCustomerStageDataUseCase =
            SBSOnboardingServiceLocator(applicationContext).getCustomerStageData()
        val submitStageDataUseCase: SubmitStageDataUseCase =
            SBSOnboardingServiceLocator(applicationContext).submitStageData()
        val cancelStageUseCase: CancelStageUseCase =
            SBSOnboardingServiceLocator(applicationContext).cancelStage()
        val uploadDocumentUseCase: UploadDocumentUseCase =
            SBSOnboardingServiceLocator(applicationContext).uploadDocument()
        val deleteDocumentUseCase: DeleteCustomerDocumentUseCase =
            SBSOnboardingServiceLocator(applicationContext).deleteCustomerDocument()
        SBSOnboardingIdInfoViewModelFactory(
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
        )
    }
    private val viewModel: SBSOnboardingIdInfoViewModel
        get() = viewModelLazy

    /**
     * Set by the provider's uploadedDocumentCount callback and passed back to the same provider as
     * topButtonEnableObserver, so the top button is enabled only when isUploadComplete is true.
     */
    private val validityLiveData = MutableLiveData<Boolean>()

    /** The ID screen shown when a fragment last navigated on; set by SBSOnboardingIdInformationFragment. */
    var currentScreen: String? = null

    override fun onDocumentChanged(oldDocument: SBSDocument?, newDocument: SBSDocument?) {
        // A replaced document that already has a server id is deleted; selectedDocument is cleared
        // whether or not a delete was started.
        if (oldDocument?.documentId != null) {
            performDocumentDelete(true, false)
        }
        selectedDocument = null
    }

    override fun onDocumentsUploaded(successfullyUploadDocumentCount: Int) {
        // Each call lowers the pending count by one, and a null count stays null. With three
        // uploads pending, the first two calls leave 2 and 1 and return early; the third reaches 0
        // and falls through to cleanup.
        viewModel.setDocumentCount(viewModel.getDocumentCount()?.minus(1))
        if (viewModel.getDocumentCount() != null && viewModel.getDocumentCount()!! > 0) {
            return
        }
        // Stored documents are cleared only when the successful count satisfies isUploadComplete,
        // but the images directory is deleted on every pass that gets this far.
        if (viewModel.isUploadComplete(successfullyUploadDocumentCount)) {
            viewModel.clearDocuments()
        }
        viewModel.deleteDirectory(viewModel.getImagesDirectory(this))
    }

    override val layoutResId: Int
        get() = R.layout.activity_onboarding_id_info

    override fun getMaxFileSize(): String {
        return viewModel.customerId ?: super.getMaxFileSize()
    }

    override fun trackEvent(screenName: String) {
        // Tracking is skipped only for the exact "<processType>_<currentStageName>" screen name;
        // every other name goes to the base class.
        if (screenName != "${Onboarding.processType}_${viewModel.currentStageName}") {
            super.trackEvent(screenName)
        }
    }

    override fun onStageChanged(stageName: String) {
        // A stage name equal to the view model's current stage is ignored, so repeated calls do
        // not switch the stage again.
        if (stageName != viewModel.currentStageName) {
            super.onStageChanged(stageName)
        }
    }

    override fun onNextPressed() {
        uploadPendingDocuments()
    }

    fun uploadPendingDocuments() {
        // Nothing happens if the provider is not an IdInfoDataProvider or returns no form values,
        // so the stage is not changed and nothing is uploaded.
        val jsonObject = (dataProvider as? IdInfoDataProvider)?.collectFormValues() ?: return

        onStageChanged("file_upload")

        viewModel.setAttributes(jsonObject)

        // Cleared before a new batch so an error from an earlier attempt (for example a
        // "try_again" run) does not stop a new error message from being shown.
        fileUploadErrorShown = false

        val docs = jsonObject.optJSONArray("documents")
        if (docs != null && docs.length() > 0) {
            // Only entries that are DocumentPickerItem instances are uploaded; other values in the
            // array are skipped. Each upload reports back through onDocumentsUploaded.
            for (i in 0 until docs.length()) {
                (docs.get(i) as? DocumentPickerItem)?.let {
                    val resolver = contentResolver
                    viewModel.uploadUserDocument(it, resolver)
                }
            }
        } else {
            // With no documents, the completion path is run straight away with zero successful
            // uploads, so cleanup still happens.
            onDocumentsUploaded(0)
        }
    }

    override fun setDataProvider(stageName: String) {
        // Only String payloads from the generic action callback are routed to onActionSelected.
        // The top button sends "next", and the bottom button and checkbox text do nothing.
        updateDataProvider(
            IdInfoDataProvider(
                this,
                stageName,
                { (it as? String)?.let(this::onActionSelected) },
                topButtonAction = { onActionSelected("next") },
                bottomButtonAction = {},
                checkBoxTextAction = {},
                documentPickerItemClickObserver = ::onDocumentPickerItemClicked,
                uploadedDocumentCount = { required ->
                    validityLiveData.value = this.viewModel.isUploadComplete(required)
                },
                topButtonEnableObserver = validityLiveData
            )
        )
        // The optional "customer_data" extra is parsed with JSONObject, which throws JSONException
        // if the text is not valid JSON, and its values are then applied to the new provider.
        intent.getStringExtra("customer_data")?.let {
            dataProvider.applyCustomerData(JSONObject(it))
        }
    }

    override fun onBackPressed() {
        getDataProviderOrNull()?.let { provider ->
            (provider as? IdInfoDataProvider)
                ?.idsJson
                ?.let {
                    // An empty idsJson array lets normal back navigation run; a non-empty one is
                    // put back into the form with setFormValues, so the user stays on this screen.
                    if (it.length() == 0) {
                        super.onBackPressed()
                    } else {
                        provider.setFormValues(it)
                    }
                }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        header = findViewById(R.id.header)
        // The provider is created first because start receives it and the observers in
        // bindViewModel write into it.
        setDataProvider(viewModel.currentStageName)
        bindViewModel(viewModel)
        // Starts the view model for its current stage, passing -1 as the third argument.
        viewModel.start(dataProvider, viewModel.currentStageName, -1)
    }

    override fun onActionSelected(identifier: String) {
        // "next-screen" and "continue" go to the current fragment and are dropped if there is
        // none; "try_again" restarts the whole upload; any other identifier goes to the base
        // activity.
        when (identifier) {
            "next-screen" -> {
                fragment?.onAction(identifier)
            }
            "continue" -> {
                fragment?.onAction(identifier)
            }
            "try_again" -> {
                uploadPendingDocuments()
            }
            else -> {
                super.onActionSelected(identifier)
            }
        }
    }

    override fun bindViewModel(toViewModel: SBSOnboardingBaseViewModel) {
        // The ID-specific observers are attached only for this view model type; the base bindings
        // are attached in every case.
        if (toViewModel is SBSOnboardingIdInfoViewModel) {
            toViewModel.stageTitle.observe(this, EventObserver {
                setStageTitle(it)
            })

            // The pair carries the document list first and the required document count second;
            // both are written into the provider.
            viewModel.documentItems.observe(this) {
                (dataProvider as? IdInfoDataProvider)?.documents = it.first
                (dataProvider as? IdInfoDataProvider)?.requiredDocumentCount = it.second
            }
            // Reads the errors with peekContent, not through the EventObserver used for
            // stageTitle.
            viewModel.validationErrors.observe(this) {
                showParameterErrors(it.peekContent())
            }
        }

        super.bindViewModel(toViewModel)
    }

    private fun showParameterErrors(parameterErrors: JSONArray) {
        // Only the first error is shown. An entry with type "id", field "number" and error
        // "invalid" gives the keys "id_number_invalid_title" and "id_number_invalid_sub_title".
        // Missing values become empty strings, and an empty array shows nothing.
        if (parameterErrors.length() > 0) {
            parameterErrors.getJSONObject(0).apply {
                val field = optString("field", "")
                val error = optString("error", "")
                val type = optString("type", "")
                            showError(
                                SBSErrorActivity.SBSErrorModel(
                                    titleKey = "${type}_${field}_${error}_title",
                                    descriptionKey = "${type}_${field}_${error}_sub_title",
                                    buttonKey = "global_ok_uppercase",
                                    packageName = LowCodeController.PACKAGE.ONBOARDING
                                )
                            )
            }

        }
    }
}
