/*
 * Shows a preview of one uploaded document, either a PDF or an image, inside a low-code screen,
 * and lets the user replace or remove it. onCreate reads the package, the picker config and the
 * selector from the intent and activity, attaches observers, then asks the view model to load.
 * Each content emission rebuilds the header, the preview and the bottom buttons from the screen
 * DTO and the document extra. Bottom-button actions "replace" and "remove" open flyouts, and any
 * other action is routed as an intent. Replacing finishes with RESULT_OK and the picked files; a
 * confirmed removal finishes with result code 101.
 */
package com.lornedor.foundation.lowcode.view.uploadfile.ui.preview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.danjdt.pdfviewer.PdfViewer
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController.PACKAGE
import com.lornedor.foundation.lowcode.controller.StickyButtonDataProvider
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.lowcode.view.uploadfile.entities.FileFormat
import com.lornedor.foundation.lowcode.view.uploadfile.entities.FileType
import com.lornedor.foundation.lowcode.view.uploadfile.entities.SBSUploadDocumentAction
import com.lornedor.foundation.lowcode.view.uploadfile.entities.SelectDocumentConfig
import com.lornedor.foundation.lowcode.view.uploadfile.entities.UploadDocumentEntity
import com.lornedor.foundation.lowcode.view.uploadfile.entities.UploadDocumentPickerError
import com.lornedor.foundation.lowcode.view.uploadfile.flyout.SBSMediaSelectionFlyout
import com.lornedor.foundation.lowcode.view.uploadfile.flyout.UploadDocumentFlyoutType
import com.lornedor.foundation.lowcode.view.uploadfile.helper.SBSUploadDocumentSelector
import com.lornedor.foundation.lowcode.view.uploadfile.helper.UploadDocumentResult
import com.lornedor.foundation.uicomponents.view.extensions.getParcelableExtraCompat
import com.lornedor.foundation.uicomponents.view.extensions.getSerializableExtraCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class SBSDocumentPreviewActivity : MainActivity() {

    companion object {
    }

    private val viewModel by viewModel<SBSDocumentPreviewViewModel>()
    /**
     * Created in onCreate; while it is null, executeUploadFileAction does nothing.
     */
    private var uploadDocumentSelector: SBSUploadDocumentSelector? = null
    /**
     * Null when the intent carries no config; flyout choices are then dropped, and the size text
     * in handlePickerError becomes "null".
     */
    private var selectDocumentConfig: SelectDocumentConfig? = null
    /**
     * Set in onCreate before any observer can fire, falling back to FOUNDATION; only the
     * size-error toast reads it.
     */
    private lateinit var lowCodePackageName: PACKAGE

    /**
     * A button identifier that SBSUploadDocumentAction.fromAction cannot map gives null and is
     * ignored, as is any choice made while no config is present.
     */
    private fun callFilePickerFlyout() {
        // The coroutine belongs to the activity's lifecycleScope, so it is cancelled when the
        // activity is destroyed.
        lifecycleScope.launch {
            SBSMediaSelectionFlyout.showFlyout(
                UploadDocumentFlyoutType.MediaSelection,
                this@SBSDocumentPreviewActivity,
                supportFragmentManager,
                { buttonIdentifier ->
                    SBSUploadDocumentAction.fromAction(buttonIdentifier)?.let {
                        selectDocumentConfig?.let { config ->
                            executeUploadFileAction(it, config)
                        }
                    }
                },
                this@SBSDocumentPreviewActivity::setLoadingVisible
            )
        }
    }

    /**
     * Only "remove_file_confirm" closes the screen; any other button leaves it open, and the
     * caller must recognise code 101 as a removal.
     */
    private fun callRemoveDocumentFlyout() {
        lifecycleScope.launch {
            SBSMediaSelectionFlyout.showFlyout(
                UploadDocumentFlyoutType.RemoveFile,
                this@SBSDocumentPreviewActivity,
                supportFragmentManager,
                { buttonIdentifier ->
                    if (buttonIdentifier == "remove_file_confirm") {
                        setResult(101)
                        finish()
                    }
                },
                this@SBSDocumentPreviewActivity::setLoadingVisible
            )
        }
    }

    /**
     * A missing fileType or any format other than PDF, PNG, JPG or JPEG adds nothing, so the
     * preview area stays empty.
     */
    private fun showDocumentPreview(document: UploadDocumentEntity) {
        when (document.fileFormat) {
            FileFormat.PDF -> {
                document.fileType?.let { showPdf(it) }
            }

            FileFormat.PNG, FileFormat.JPG, FileFormat.JPEG -> {
                document.fileType?.let { showImage(it) }
            }

            else -> {}
        }
    }

    private fun showImage(fileType: FileType) {
        // MATCH_PARENT width with WRAP_CONTENT height and adjustViewBounds makes the image fill
        // the width while the height follows its aspect ratio.
        val imageView = SBSImageView(this@SBSDocumentPreviewActivity, null)
        imageView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        imageView.adjustViewBounds = true
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        (fileType as? FileType.UriType)?.uri?.let {
            Glide.with(this@SBSDocumentPreviewActivity)
                .load(it)
                .into(imageView)
        }

        addViewWithMargins(imageView)
    }

    private fun showPdf(fileType: FileType) {
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val frameLayout = FrameLayout(this@SBSDocumentPreviewActivity)

        // The viewer renders into the frame on Dispatchers.Default within lifecycleScope, so
        // rendering stops with the activity.
        val viewer = PdfViewer.Builder(frameLayout, lifecycleScope)
            .dispatcher(Dispatchers.Default)
            .build()
        (fileType as? FileType.UriType)?.uri?.let {
            viewer.load(it)
        }

        addViewWithMargins(frameLayout, params)
    }

    /**
     * On Success every picked document is returned to the caller and the screen closes. On
     * PartialSuccess an error is shown and the screen stays open. Other results are ignored.
     */
    private fun executeUploadFileAction(
        uploadDocumentAction: SBSUploadDocumentAction,
        config: SelectDocumentConfig
    ) {
        uploadDocumentSelector?.selectDocument(
            uploadDocumentAction = uploadDocumentAction,
            maxFileToBeSelected = config.maxFile,
            maxFileSizeInMb = config.maxFileSize,
            mimeType = config.supportedFiles
        ) { uploadDocumentResult ->
            if (uploadDocumentResult is UploadDocumentResult.Success) {
                val returnIntent = Intent()
                // The read-URI grant lets the receiving activity open the content URIs of the
                // returned documents.
                returnIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                returnIntent.putParcelableArrayListExtra(
                    "extra_replaced_file",
                    ArrayList(uploadDocumentResult.uploadedDocument)
                )
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
            if (uploadDocumentResult is UploadDocumentResult.PartialSuccess) {
                handlePickerError(config.defaultInvalidErrorText, uploadDocumentResult.error)
            }
        }
    }

    private fun handleAction(action: String) {
        when {
            action == "replace" -> {
                callFilePickerFlyout()
            }

            action == "remove" -> {
                callRemoveDocumentFlyout()
            }

            else -> {
                // Actions are always resolved with the FOUNDATION package, not lowCodePackageName;
                // if no intent is found, the tap does nothing.
                FoundationRoutingActionIntent(PACKAGE.FOUNDATION).getIntent(this, action)?.let { intent ->
                    startActivity(intent)
                }
            }
        }
    }

    private fun initObservers() = viewModel.run {
        loadingLiveData.observe(this@SBSDocumentPreviewActivity) {
            setLoadingVisible(it)
        }
        // The document is read again from the intent on every emission; without the extra, initUi
        // never runs and the screen stays blank.
        contentLiveData.observe(this@SBSDocumentPreviewActivity) { screenViewDTO ->
            intent.getParcelableExtraCompat("extra_selected_document", UploadDocumentEntity::class.java)
                ?.let {  uploadDocumentEntity ->
                    initUi(screenViewDTO, uploadDocumentEntity)
                }
        }
    }

    private fun initUi(screenViewDTO: SBSScreenViewDTO, document: UploadDocumentEntity?) {
        // Destructuring goes by component order of the DTO, and its first component is skipped.
        val (_, header, contents, bottomElements) = screenViewDTO

        // Both sticky buttons go through handleAction, so their behaviour depends only on the
        // action string.
        val stickyButtonDataProvider = StickyButtonDataProvider(
            topButtonAction = this::handleAction,
            bottomButtonAction = this::handleAction
        )

        val sbsViewFactory = SBSFoundationViewModelFactory(
            context = this,
            screenDataProvider = stickyButtonDataProvider,
            PACKAGE.FOUNDATION
        )

        // The header is bound only when the activity provides a header view.
        this.header?.let { sbsHeader ->
            HeaderModel(PACKAGE.FOUNDATION, sbsHeader, this@SBSDocumentPreviewActivity, header).bind()
            setupHeader()
        }

        // Clearing first keeps repeated content emissions from stacking previews on top of each
        // other.
        blurContainer?.removeAllViews()
        if (document != null) {
            showDocumentPreview(document)
        }

        // The BIG spacing dimension is converted to pixels and truncated to an Int; for example,
        // 24.75 px becomes 24.
        val padding = resources.getDimension(SBSFoundationViewModelFactory.SBSSpaceSize.BIG.sizeRes).toInt()
        setContentPadding(top = padding, bottom = padding)

        bottomElements?.let {
            // Cleared for the same reason as the preview container, so buttons are not added
            // twice.
            bottomLayout?.removeAllViews()
            val views = sbsViewFactory.createViews(it)
            views.forEach { view -> addBottomView(view) }
        }
    }

    /**
     * Only FILE_SIZE_EXCEED shows a toast, with an empty message when msg is null and the
     * configured maximum size as a string argument.
     */
    private fun handlePickerError(msg: String?, error: UploadDocumentPickerError) {
        when (error) {
            UploadDocumentPickerError.FILE_SIZE_EXCEED -> {
                showToast(
                    lowCodePackageName,
                    msg ?: "",
                    0,
                    selectDocumentConfig?.maxFileSize.toString()
                )
            }

            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The selector is created before observers and loading start, so it exists before any
        // flyout can use it.
        uploadDocumentSelector = SBSUploadDocumentSelector(this, this)
        lowCodePackageName = intent.getSerializableExtraCompat("extra_package_name", PACKAGE::class.java) ?: PACKAGE.FOUNDATION
        selectDocumentConfig = intent.getParcelableExtraCompat("extra_upload_document_config", SelectDocumentConfig::class.java)
        // Observers are attached before loading is requested; LiveData would still deliver the
        // latest value to a later observer.
        initObservers()
        viewModel.loadData()
    }

    /**
     * The left and right padding are always replaced with null, and only the bottom and top values
     * are passed on.
     */
    override fun setBottomLayoutPadding(leftPadding: Int?, rightPadding: Int?, bottomPadding: Int?, topPadding: Int?) {
        super.setBottomLayoutPadding(
            null, null, bottomPadding, topPadding
        )
    }
}
