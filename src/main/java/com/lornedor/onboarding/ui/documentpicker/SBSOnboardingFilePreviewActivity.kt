/*
 * Shows a preview of the document passed in through the "selected_document" bundle extra, lets the
 * user replace or remove it, and returns the outcome to the calling activity. onCreate sets up the
 * data provider and view model, starts the stage, and restores the document from the extra. When
 * renderScreen runs, the document's type picks an image layout or a PDF layout, which is added as
 * content. Button actions open one of two lazily built fly-outs. This activity is their done
 * listener, so a finished "remove" leads to onDocumentSelected(null), which puts a result bundle
 * on the intent and finishes.
 */
package com.lornedor.onboarding.ui.documentpicker

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.danjdt.pdfviewer.PdfViewer
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.onboarding.lowcode.OnboardingDataProvider
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import com.lornedor.onboarding.ui.common.SBSOnboardingFlyOut
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.SBSDocument

class SBSOnboardingFilePreviewActivity : SBSOnboardingBaseActivity(), OnActionDoneListener {

    companion object {}

    /**
     * Set only in onCreate from the launching intent. While it is null, renderScreen adds nothing,
     * and a removal reports is_api as false.
     */
    private var document: SBSDocument? = null

    /**
     * Built on the first "replace" and reused after that. setDoneListener(this) sends its
     * completion to onActionDone.
     */
    private val replaceFlyOut by lazy {
        SBSOnboardingFlyOut.Builder(this)
            .setTag("file_picker")
            .setViewParams(Pair("file_picker_flyout", com.lornedor.onboarding.R.raw.onboarding_file_picker_flyout))
            .setTitle("replace_file_title")
            .setDoneListener(this)
            .setShowLoading(true)
            .build()
    }

    /**
     * Built on the first "remove". When it finishes with "remove", onActionDone clears the
     * document and ends the screen.
     */
    private val removeFlyOut by lazy {
        SBSOnboardingFlyOut.Builder(this)
            .setTag("remove_file")
            .setViewParams(Pair("remove_file_flyout", com.lornedor.onboarding.R.raw.onboarding_remove_file_flyout))
            .setDoneListener(this)
            .setShowLoading(true)
            .build()
    }

    /**
     * Created on first access, which is onCreate reading currentStageName. Each dependency comes
     * from a locator built on the application context.
     */
    private val viewModel: SBSOnboardingFilePreviewViewModel by viewModels {
        FilePreviewViewModelFactory(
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
        )
    }

    /**
     * fileUri and bitMap are set right away, with bitMap applied last. The url image arrives
     * through a callback and replaces whatever is showing when it fires.
     */
    private fun displayImageDocument(document: SBSDocument?) {
        val parent =
            LayoutInflater.from(this).inflate(com.lornedor.onboarding.R.layout.onboarding_file_preview_image, null)

        val imageView = parent.findViewById<SBSImageView>(com.lornedor.onboarding.R.id.p)
        document?.fileUri?.let { imageView.setImageURI(it) }
        document?.url?.let {
            LowCodeController.setImageDrawableFromCDN(
                context = this,
                url = it
            ) { drawable: Drawable?, status: LowCodeController.ImageStatus ->
                setLoadingVisible(status == LowCodeController.ImageStatus.LOAD_STARTED)
                imageView.setImageDrawable(drawable)
            }
        }
        document?.bitMap?.let { imageView.setImageBitmap(it) }

        // Adds a spacer before the image content, then a fixed bottom margin of 20.
        addSpace(parent)
        addContent(parent)
        setContentMargins(bottom = 20)
    }

    private fun displayPdfDocument(document: SBSDocument?) {
        val parent: View =
            LayoutInflater.from(this).inflate(com.lornedor.onboarding.R.layout.onboarding_file_preview_pdf, null)
        // If both fileUri and url are set, two viewers are built on this same container and both
        // load. Both run on lifecycleScope with the IO dispatcher.
        val pdfContainer = parent.findViewById<FrameLayout>(com.lornedor.onboarding.R.id.q)
        document?.fileUri?.let {
            PdfViewer.Builder(pdfContainer, lifecycleScope)
                .dispatcher(Dispatchers.IO)
                .build()
                .load(it)
        }

        document?.url?.let {
            PdfViewer.Builder(pdfContainer, lifecycleScope)
                .dispatcher(Dispatchers.IO)
                .build()
                .load(it)
        }

        addContent(parent)
        // The same BIG space dimension is used for the top and bottom margins, converted from a
        // float by toInt, which truncates.
        val marginHeight =
            resources.getDimension(
                SBSFoundationViewModelFactory.SBSSpaceSize.BIG.sizeRes
            ).toInt()
        setContentMargins(
            top = marginHeight,
            bottom = marginHeight
        )
    }

    override fun renderScreen(screenContentView: SBSScreenViewDTO) {
        super.renderScreen(screenContentView)
        when {
            // A null document, or any type other than PDF or IMAGE, adds no content and leaves
            // only what the base class rendered.
            document?.getDocumentType(this) == SBSDocument.DocumentType.PDF -> displayPdfDocument(document)
            document?.getDocumentType(this) == SBSDocument.DocumentType.IMAGE -> displayImageDocument(document)
        }
    }

    /**
     * The provider's action callback is routed through onButtonAction, so "replace" and "remove"
     * open fly-outs and anything else goes to the base handler.
     */
    open fun setupDataProvider(stageName: String) {
        updateDataProvider(
            OnboardingDataProvider(
                context = this,
                stageName = stageName,
                action = { onButtonAction(it.toString()) }
            )
        )
        // Applies an empty JSON object as the customer data, so the provider starts with no
        // customer fields.
        getDataProvider().applyCustomerData(
            JSONObject()
        )
    }

    override fun displayErrorScreen(screenPair: Pair<Int, String>?) {
        // A non-null pair goes to the base error display. A null pair is always treated as an
        // exceeded file size, and the limit from getMaxFileSize is passed as max_file_upload_size.
        screenPair?.let { super.displayErrorScreen(it) } ?: run {
            SBSErrorActivity.SBSErrorModel().apply {
                sbsErrorScreen = Pair(com.lornedor.onboarding.R.raw.onboarding_error_file_size_exceed, "error_file_size_exceed")
                packageName = getLowCodePackage()
                noBottomElementMargin = true
                errorData = mapOf(
                    "max_file_upload_size" to getMaxFileSize()
                )
                showError(this)
            }
        }
    }

    fun hasCustomContent(): Boolean = true

    override fun getLowCodePackage() = LowCodeController.PACKAGE.ONBOARDING

    override fun onDocumentSelected(selectedDocument: SBSDocument?) {
        super.onDocumentSelected(selectedDocument)
        // A selected document becomes its own bundle. Null, which is the removal path, builds a
        // deletion marker instead.
        var extras = selectedDocument?.toBundle()
        // REMOVE
        if (extras == null) {
            extras = Bundle()
            extras.putBoolean("is_deleted", true)
            // is_api records whether the previewed document has a url, as opposed to a local
            // source.
            if (document?.url == null)
                extras.putBoolean("is_api", false)
            else
                extras.putBoolean("is_api", true)
        }

        // The result is always RESULT_OK. The caller tells a replacement from a removal by the
        // is_deleted flag inside the bundle.
        setResult(
            Activity.RESULT_OK,
            Intent()
                .putExtra("selected_document", extras)
        )
        finish()
    }

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED.
     */
    override fun onBackPressed() = finish()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before bindViewModel and start, because start receives the data provider set up
        // here.
        setupDataProvider(viewModel.currentStageName)
        bindViewModel(viewModel)
        viewModel.start(
            dataProvider = getDataProvider(),
            stageName = viewModel.currentStageName,
            stageActionCode = com.lornedor.onboarding.R.raw.onboarding_file_preview_loading
        )
        // document is set only from this extra. If the extra is absent, renderScreen shows
        // nothing.
        intent?.getBundleExtra("selected_document")?.let {
            document = SBSDocument.fromBundle(it)
        }
    }

    /**
     * "choose_another_file" opens the replace fly-out and is still passed on to the base handler
     * afterwards.
     */
    override fun handleAction(identifier: String) {
        when (identifier) {
            "choose_another_file" -> onButtonAction("replace")
        }
        super.handleAction(identifier)
    }

    /**
     * Fly-outs are shown from a coroutine on lifecycleScope, so the launched work is tied to the
     * activity's lifecycle. Other actions go straight to the base handleAction, which skips this
     * class's override.
     */
    private fun onButtonAction(action: String) {
        when {
            action == "replace" -> lifecycleScope.launch { replaceFlyOut.show(supportFragmentManager) }
            action == "remove" -> lifecycleScope.launch { removeFlyOut.show(supportFragmentManager) }
            else -> super.handleAction(action)
        }
    }

    /**
     * Only a "remove" completion ends the screen. Every other completed action goes to the base
     * handleAction, not to this class's mapping.
     */
    override fun onActionDone(action: String) {
        when {
            action == "remove" -> onDocumentSelected(null)
            else -> super.handleAction(action)
        }
    }
}
