/*
 * Manages one document slot at a time on an onboarding screen. Clicking an item records that
 * slot's identifier, position and current document, then opens a preview for an existing document
 * or shows a file-picker flyout for an empty slot. The preview's result comes back through an
 * activity-result launcher and either replaces the document or starts a delete. A delete goes to
 * the view model when the server must be told, and otherwise clears the slot locally. Upload and
 * delete outcomes arrive as LiveData observed in bindViewModel and lead to error screens or
 * subclass hooks. The identifier and position must be recorded before any selection or delete so
 * that updates land on the right slot.
 */
package com.lornedor.onboarding.ui.common

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.onboarding.R
import com.lornedor.onboarding.lowcode.OnboardingDocumentPickerDataProvider
import com.lornedor.onboarding.ui.documentpicker.SBSOnboardingFilePreviewActivity
import kotlinx.coroutines.launch
import unnamed.SBSDocument

open class SBSOnboardingDocumentPickerActivity : SBSOnboardingBaseActivity() {
    protected var selectedDocument: SBSDocument? = null
    private var documentIdentifier: String? = null
    private var documentPosition: Int? = null
    /**
     * Remembers the mode of the last delete so that the "try again" action repeats it the same
     * way.
     */
    private var deleteApiNeeded = false
    /**
     * Counts successful uploads over the activity's lifetime and is never reset, so
     * onDocumentsUploaded always receives a running total.
     */
    private var uploadedDocumentCount = 0

    /**
     * Keeps the upload error screen from appearing more than once; nothing in this class resets
     * it.
     */
    protected var fileUploadErrorShown = false

    protected val filePickerFlyout by lazy {
        SBSOnboardingFlyOut.Builder(this@SBSOnboardingDocumentPickerActivity)
            .setTag("file_picker")
            .setViewParams(Pair("file_picker_flyout", R.raw.onboarding_file_picker_flyout))
            .setDataProvider(dataProvider)
            .setShowLoading(true)
            .build()
    }

    /**
     * Registered during construction, because result launchers must be registered before the
     * activity reaches the started state.
     */
    private val filePickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onFilePickerResult(it)
        }

    private fun onFilePickerResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // A bundle that parses into a document means a replacement. Otherwise only an explicit
            // is_deleted flag starts a delete, and is_api picks server deletion. Results other
            // than RESULT_OK are ignored.
            result.data?.extras?.getBundle("selected_document")?.let { bundle ->
                val document = SBSDocument.fromBundle(bundle)
                if (document != null) {
                    onDocumentSelected(document)
                } else if (bundle.getBoolean("is_deleted", false)) {
                    performDocumentDelete(bundle.getBoolean("is_api", false))
                }
            }
        }
    }

    open fun onDocumentChanged(oldDocument: SBSDocument?, newDocument: SBSDocument?) {

    }

    protected open fun openFilePreview(document: SBSDocument) {
        Intent(this@SBSOnboardingDocumentPickerActivity, SBSOnboardingFilePreviewActivity::class.java).apply {
            putExtra("selected_document", document.toBundle())
            filePickerLauncher.launch(this)
        }
    }

    /**
     * For a server delete, the slot is cleared only after deleteResultLive reports success;
     * otherwise it is cleared immediately.
     */
    protected open fun performDocumentDelete(isDeleteApiNeeded: Boolean, isCallbackRequired: Boolean = true) {
        deleteApiNeeded = isDeleteApiNeeded
        if (deleteApiNeeded) {
            (getBaseViewModel() as? SBSOnboardingDocumentViewModel)?.deleteUserDocument(documentIdentifier, selectedDocument?.documentId, isCallbackRequired)
        } else {
            onDocumentSelected(null)
        }
    }

    protected open fun onDocumentPickerItemClicked(
        identifier: String?,
        doc: SBSDocument?,
        pos: Int?
    ) {
        // onDocumentSelected and performDocumentDelete read these fields later, when the preview
        // or picker result comes back.
        documentIdentifier = identifier
        documentPosition = pos
        selectedDocument = doc
        doc?.let {
            openFilePreview(doc)
        } ?: run {
            // The flyout is shown from a coroutine tied to the activity's lifecycle, so it is
            // cancelled if the activity is destroyed.
            lifecycleScope.launch {
                filePickerFlyout.show(supportFragmentManager)
            }
        }
    }

    open fun onDocumentsUploaded(successfullyUploadDocumentCount: Int) {

    }

    protected fun showFileUploadError() {
        if (!fileUploadErrorShown) {
            displayErrorScreen(Pair(R.raw.onboarding_error_file_upload, "error_file_upload"))
            fileUploadErrorShown = true
        }
    }

    /**
     * A null pair stands for an oversized file, and that error screen receives the maximum size
     * for display.
     */
    override fun displayErrorScreen(screenPair: Pair<Int, String>?) {
        if (screenPair != null) {
            super.displayErrorScreen(screenPair)
        } else {
            val error = SBSErrorActivity.SBSErrorModel()
            error.sbsErrorScreen = Pair(R.raw.onboarding_error_file_size_exceed, "error_file_size_exceed")
            error.packageName = getLowCodePackage()
            error.noBottomElementMargin = true
            error.errorData = mapOf("max_file_upload_size" to getMaxFileSize())
            showError(error)
        }
    }

    override fun getLowCodePackage(): LowCodeController.PACKAGE = LowCodeController.PACKAGE.ONBOARDING

    /**
     * This method doesn't update selectedDocument, so the hook gets the document from click time
     * as the old value. For example, if A is previewed and replaced by B, the hook gets
     * onDocumentChanged(A, B).
     */
    override fun onDocumentSelected(document: SBSDocument?) {
        (dataProvider as? OnboardingDocumentPickerDataProvider)?.updateDocument(
            documentIdentifier,
            document,
            documentPosition
        )
        onDocumentChanged(selectedDocument, document)
    }

    override fun onActionSelected(identifier: String) {
        // fromValue returns null for unknown identifiers, and those fall through to the else
        // branch.
        when (DocumentPickerAction.fromValue(identifier)) {
            DocumentPickerAction.TAKE_PHOTO,
            DocumentPickerAction.PHOTO_LIBRARY,
            DocumentPickerAction.CHOOSE_FILE -> {
                filePickerFlyout.dismiss()
                super.onActionSelected(identifier)
            }

            // Passing a null document reopens the picker flyout for the same slot.
            DocumentPickerAction.CHOOSE_ANOTHER_FILE -> onDocumentPickerItemClicked(
                documentIdentifier,
                null,
                documentPosition
            )

            DocumentPickerAction.DELETE_FILE_TRY_AGAIN -> performDocumentDelete(deleteApiNeeded)

            else -> {
                super.onActionSelected(identifier)
            }
        }
    }

    override fun bindViewModel(toViewModel: SBSOnboardingBaseViewModel) {
        super.bindViewModel(toViewModel)
        if (toViewModel is SBSOnboardingDocumentViewModel) {
            toViewModel.uploadResultLive?.observe(this) {

                // A null pair or a false second element counts as a failure, and the flag means
                // only the first failure shows an error.
                if (it == null || !it.second) {
                    showFileUploadError()
                } else {
                    uploadedDocumentCount += 1
                    onDocumentsUploaded(uploadedDocumentCount)
                }
            }

            toViewModel.deleteResultLive?.observe(this) {
                // Only an explicit false is a failure; true or null clears the slot.
                if (it == false) {
                    displayErrorScreen(Pair(R.raw.onboarding_error_file_delete, "error_file_delete"))
                } else {
                    onDocumentSelected(null)
                }
            }
        }
    }

    protected enum class DocumentPickerAction(val value: String) {
        TAKE_PHOTO("take_photo"),
        PHOTO_LIBRARY("photo_library"),
        CHOOSE_FILE("choose_file"),
        CHOOSE_ANOTHER_FILE("choose_another_file"),
        DELETE_FILE_TRY_AGAIN("delete_file_try_again");

        companion object {
            /**
             * Returns null when no value matches, including when the input is null.
             */
            fun fromValue(value: String?) = values().firstOrNull { it.value == value }
        }

    }
}
