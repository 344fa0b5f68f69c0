/*
 * Runs one custom-info onboarding stage: it builds a CustomInfoDataProvider for the low-code form,
 * then starts the view model with either a JSON stage override from the intent or a bundled raw
 * layout. Submitting collects the form values, stores them as stage attributes and uploads each
 * selected document. Upload statuses come back through an observer, which either advances a
 * counter passed to submitUploadedDocuments or shows an error screen once per submission. Document
 * pickers open a preview for an existing file or a file-picker flyout, and the chosen file reaches
 * the tapped picker through onDocumentSelected. External stages are launched through the stage
 * manager, and their result goes back to the view model.
 */
package com.lornedor.onboarding.ui.custom

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.activity.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.lornedor.foundation.common.EventObserver
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.documentpicker.DocumentPickerItem
import com.lornedor.foundation.lowcode.view.documentpicker.SBSDocumentPickerView
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.R
import com.lornedor.onboarding.lowcode.CustomInfoDataProvider
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import com.lornedor.onboarding.ui.common.SBSOnboardingFlyOut
import com.lornedor.onboarding.ui.documentpicker.SBSOnboardingFilePreviewActivity
import com.lornedor.onboarding.utils.isAdditionalProfile
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.SBSDocument

class SBSOnboardingUserCustomInfoActivity : SBSOnboardingBaseActivity() {

    /**
     * Counts successful uploads since the last submit and is passed to submitUploadedDocuments;
     * submitStage resets it to zero.
     */
    private var retryCount = 0

    /**
     * The factory arguments are use cases taken from the service locator; their order must match
     * the factory's constructor.
     */
    private val viewModel by
            viewModels<SBSOnboardingUserCustomInfoViewModel> {
                SBSOnboardingUserCustomInfoViewModelFactory(
                        SBSOnboardingServiceLocator(applicationContext).getAccessToken(),
                        SBSOnboardingServiceLocator(applicationContext).getUserInfo(),
                        SBSOnboardingServiceLocator(applicationContext).getActiveWorkflows(),
                        SBSOnboardingServiceLocator(applicationContext).getWorkflowDetails(),
                        SBSOnboardingServiceLocator(applicationContext).getOnboardingScreenViewDTO(),
                        SBSOnboardingServiceLocator(applicationContext).createCustomer(),
                        SBSOnboardingServiceLocator(applicationContext).checkEligibilityCriteria(),
                        SBSOnboardingServiceLocator(applicationContext).getOnboardingStageForm(),
                        SBSOnboardingServiceLocator(applicationContext).fetchCustomFields(),
                        SBSOnboardingServiceLocator(applicationContext).getStageConfig(),
                        SBSOnboardingServiceLocator(applicationContext).getCustomer(),
                        SBSOnboardingServiceLocator(applicationContext).getCustomerStageData(),
                        SBSOnboardingServiceLocator(applicationContext).submitStageData(),
                        SBSOnboardingServiceLocator(applicationContext).cancelStage(),
                        SBSOnboardingServiceLocator(applicationContext).uploadDocument()
                )
            }
    /**
     * Passed to the data provider as the top button's enable state; it is set from
     * isAllDocumentsUploaded through the uploadedDocumentCount callback.
     */
    private var valueLiveData: MutableLiveData<Boolean> = MutableLiveData()

    // Falls back to the base value when the view model provides none
    override fun getMaxFileSize(): String = viewModel.customerId ?: super.getMaxFileSize()

    /**
     * Remembers which picker was tapped, so a file chosen later in the preview or the flyout
     * updates that picker; "choose_another_file" reuses it.
     */
    private var documentPickerIdentifier: String? = null

    /**
     * Shares the activity's data provider, so flyout actions go through the same action callback
     * and handleActionIdentifier.
     */
    private val filePickerFlyout: SBSOnboardingFlyOut by lazy {
        SBSOnboardingFlyOut.Builder(this)
            .setTag("file_picker")
            .setViewParams(Pair("file_picker_flyout", R.raw.onboarding_file_picker_flyout))
            .setDataProvider(getDataProvider())
            .setShowLoading(true)
            .build()
    }

    /**
     * Only RESULT_OK with extras rebuilds the document from the bundle under
     * BUND_SELECTED_DOCUMENT; a cancelled preview leaves the picker as it was.
     */
    private val filePreviewLauncher =
        registerForActivityResult(StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                result?.data?.extras?.let { extra ->
                    val document = SBSDocument.fromBundle(extra.getBundle(BUND_SELECTED_DOCUMENT))
                    onDocumentSelected(document)
                }
            }
        }

    /**
     * Makes several failing uploads from one submission produce a single error screen; submitStage
     * clears it.
     */
    private var uploadErrorShown = false

    /**
     * RESULT_OK without a "data" string does nothing, RESULT_CANCELED cancels the stage, and any
     * other code shows the generic error screen.
     */
    private val externalStageLauncher =
            registerForActivityResult(StartActivityForResult()) { result ->
                when (result.resultCode) {
                    Activity.RESULT_OK -> {
                        result.data?.getStringExtra("data")?.let { data ->
                            viewModel.processStageData(data)
                        }
                    }
                    Activity.RESULT_CANCELED -> {
                        viewModel.cancelStage()
                    }
                    else -> {
                        showErrorScreen("unknown_error_title")
                    }
                }
            }

    /**
     * Nothing is stored or uploaded when the provider is not a CustomInfoDataProvider or returns
     * no values. For example, a "documents" array holding two DocumentPickerItem entries starts
     * two uploads, and entries of any other type are skipped.
     */
    fun submitStage() {
        onStageChanged(viewModel.currentStageName)
        retryCount = 0
        val data = (getDataProvider() as? CustomInfoDataProvider)?.collectFormValues()
        data?.let {
            viewModel.setStageAttributes(data)
            uploadErrorShown = false
            if(it.has("documents")){
                val docsList = it.optJSONArray("documents")
                docsList?.let { docs ->
                    for (i in 0 until docs.length()) {
                        val docItem = docs[i] as? DocumentPickerItem
                        docItem?.let {
                            viewModel.uploadUserDocument(docItem, contentResolver)
                        }
                    }
                }
            }

        }
    }

    private fun onDocumentPickerItemClicked(identifier: String?, doc: SBSDocument?, pos: Int?) {
        documentPickerIdentifier = identifier
        // A known document opens the preview; with no document, the flyout is shown from a
        // lifecycle-bound coroutine.
        doc?.let { launchFilePreview(doc) } ?: run { lifecycleScope.launch { filePickerFlyout.show(supportFragmentManager) } }
    }

    private fun launchFilePreview(document: SBSDocument) {
        val intent = Intent(this, SBSOnboardingFilePreviewActivity::class.java)
        intent.putExtra(BUND_SELECTED_DOCUMENT, document.toBundle())
        filePreviewLauncher.launch(intent)
    }

    override fun onDocumentSelected(selectedDocument: SBSDocument?) {
        (getDataProvider() as? CustomInfoDataProvider)?.apply {
            // Passes the document on even when it is null, keyed by the identifier stored at the
            // last picker tap.
            updateDocument(documentPickerIdentifier, selectedDocument, null)
        }
    }

    override fun onBottomElementsRendered() {
        super.onBottomElementsRendered()
        // The list is loaded only after the bottom elements exist, and it arrives through the
        // fileListResults observer set up in bind.
        viewModel.loadDocumentList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Must run first because bind and loadOverriddenStage both read getDataProvider.
        setDataProvider(viewModel.currentStageName)
        bind(viewModel)
        loadOverriddenStage()

    }

    private fun loadOverriddenStage() {
        // A malformed override string throws JSONException while it is parsed here; when the extra
        // is absent, the current stage name and the bundled raw layout are used.
        intent.getStringExtra("EXTRA_STAGE_OVERRIDDEN")?.let {

            val stageObj = JSONObject(it)
            viewModel.start(getDataProvider(), stageObj, intent.isAdditionalProfile())
        }
                ?: viewModel.start(
                        getDataProvider(),
                        viewModel.currentStageName,
                        R.raw.onboarding_custom_info
                )
    }

    /**
     * Every identifier, including the three handled here, is still passed to super afterwards.
     */
    override fun handleActionIdentifier(identifier: String) {
        if(identifier == "choose_another_file"){
            onDocumentPickerItemClicked(documentPickerIdentifier, null,null)
        }else if(identifier == "try_again"){
            submitStage()
        }else if(identifier == "correct_eligibility"){
            // Reloads the stage only when the first value returned by checkOverrides is true.
            if(viewModel.checkOverrides(viewModel.currentStageName).first)
                loadOverriddenStage()
        }
        super.handleActionIdentifier(identifier)
    }

    override fun bind(toViewModel: SBSOnboardingBaseViewModel) {
        // Replaces the picker items and resets the form fields each time a new file list arrives.
        viewModel.fileListResults.observe(this) {
            (getDataProvider() as? CustomInfoDataProvider)?.apply {
                setPickerItems(it)
                resetFields()
            }
        }

        // Each successful upload raises the counter; any failure shows the upload error once
        viewModel.documentStatusResults.observe(this) {
            // For example, three uploads that all succeed call submitUploadedDocuments with 1,
            // then 2, then 3.
            if(it?.second == true) {
                retryCount += 1
                viewModel.submitUploadedDocuments(retryCount)
            }else{
                showFileUploadError()
            }
        }

        viewModel.startEventResults.observe(this,EventObserver {

            // The intent is null when no stage manager is set or it cannot build one, and that
            // case shows the unsupported stage screen.
            val intent = Onboarding.stageManager?.createExternalStageIntent(this,it)
            intent?.let {startIntent->
                externalStageLauncher.launch(startIntent)
            }?:run{
                showErrorScreen("unsupported_stage_error")
            }
        })
        super.bind(toViewModel)
    }

    private fun showFileUploadError() {
        if(!uploadErrorShown){
            displayErrorScreen(R.raw.onboarding_error_file_upload to "error_file_upload")
            uploadErrorShown = true
        }
    }


    /**
     * Deletes the images directory when navigation away from the stage begins.
     */
    override fun onStageNavigationStarted() {
        viewModel.run {
            deleteDirectory(getImagesDirectory(this@SBSOnboardingUserCustomInfoActivity))
        }
    }

    // Without a screen the file size error is shown
    override fun displayErrorScreen(screenPair: Pair<Int, String>?) {
        screenPair?.let {
            super.displayErrorScreen(screenPair)
        } ?: SBSErrorActivity.SBSErrorModel().apply {
                sbsErrorScreen = Pair(
                        R.raw.onboarding_error_file_size_exceed,
                        "error_file_size_exceed"
                )
                packageName = getLowCodePackage()
                noBottomElementMargin = true
                errorData = mapOf(
                        Pair(
                                "max_file_upload_size",
                                getMaxFileSize()
                        )
                )
        }.run {
            showError(this)
        }
    }

    override fun setDataProvider(stageName: String) {
        // The stage comes from the "next_stage" extra, not from the stageName argument.
        viewModel.setCurrentStage(intent?.getStringExtra("next_stage").orEmpty())
        val dataProvider =
            CustomInfoDataProvider(
                this,
                viewModel.currentStageName,
                action = {
                    filePickerFlyout.dismiss()
                    (it as? String)?.let { identifier -> handleActionIdentifier(identifier) }
                },
                documentPickerItemClickObserver = this::onDocumentPickerItemClicked,
                topButtonEnableObserver = valueLiveData,
                uploadedDocumentCount = {valueLiveData.value = (viewModel.isAllDocumentsUploaded(it))}
            )
        updateDataProvider(dataProvider)
        // The customer JSON is parsed twice, once for the data provider and once for the copy kept
        // on the view model.
        intent.getStringExtra("customer_data")?.run {
            getDataProvider().applyCustomerData((JSONObject(this)))
            viewModel.customerData = (JSONObject(this))
        }
    }

    override fun getLowCodePackage(): LowCodeController.PACKAGE {
        return LowCodeController.PACKAGE.ONBOARDING
    }

    override fun addSpace(view: View) {
        // Document picker views get no extra spacing; every other view gets the base behaviour.
        if (view is SBSDocumentPickerView) return
        else super.addSpace(view)
    }

    override fun setBottomLayoutPadding(
        _leftPadding: Int?,
        _rightPadding: Int?,
        _bottomPadding: Int?,
        _topPadding: Int?
    ) {
        // Ignores the given paddings and always passes nulls to the base.
        super.setBottomLayoutPadding(null, null, null, null)
    }

    companion object {
        /**
         * The same key names the document extra sent to the preview and the bundle read back from
         * its result.
         */
        private const val BUND_SELECTED_DOCUMENT = "selected_document"
    }

}
