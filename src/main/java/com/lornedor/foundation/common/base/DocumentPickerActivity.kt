/*
 * Base activity that lets subclasses pick a document from the camera, the image gallery or as a
 * PDF. Subclasses receive the document only if it is within the size limit. launchDocumentPicker
 * maps the type to a request code and callbacks. A successful pick goes through
 * handleSelectedDocument, which checks the file against getMaxFileSize in megabytes. Picker
 * failures and oversized files go to showPickerError, which shows either a permission message or
 * the file-size error screen on the UI thread. documentPicker is created in onCreate, so pickers
 * can only be launched after that.
 */
package com.lornedor.foundation.common.base

import android.os.Bundle
import com.lornedor.foundation.common.utils.isWithinSizeLimit
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.documentpicker.DocumentPickerManager
import com.lornedor.foundation.lowcode.view.documentpicker.DocumentPickerManager.DocumentPickerError
import com.lornedor.foundation.lowcode.view.documentpicker.DocumentPickerType
import unnamed.SBSDocument

abstract class DocumentPickerActivity : MainActivity() {

    private lateinit var documentPicker: DocumentPickerManager

    private fun handleSelectedDocument(selectedDocument: SBSDocument?, type: DocumentPickerType) {
        // The uri is null when no document was returned, and the outcome then rests on
        // isWithinSizeLimit.
        val uri = selectedDocument?.fileUri
        // A value that isn't an integer falls back to 5 megabytes. For example, "10" gives 10,
        // while "2.5" and "abc" both give 5.
        val maxFileSize: Int = getMaxFileSize().toIntOrNull() ?: 5
        if (isWithinSizeLimit(this@DocumentPickerActivity, uri, documentPicker.megabytesToBytes(maxFileSize))) {
            onDocumentSelected(selectedDocument)
        } else {
            showPickerError(DocumentPickerError.FILE_SIZE_EXCEED, type)
        }
    }

    abstract fun onDocumentSelected(selectedDocument: SBSDocument?)

    /**
     * With no argument, the screen is built from the file-size keys. handleError always calls it
     * that way.
     */
    open fun displayErrorScreen(screenPair: Pair<Int, String>? = null) {
        val errorModel = SBSErrorActivity.SBSErrorModel()
        // use the given error screen, otherwise fall back to the built-in file size keys
        if (screenPair != null) {
            errorModel.sbsErrorScreen = screenPair
            errorModel.packageName = getLowCodePackage()
            errorModel.noBottomElementMargin = true
        } else {
            errorModel.titleKey = "file_max_size_title"
            errorModel.descriptionKey = "file_max_size_desc"
            errorModel.buttonKey = "choose_another"
            errorModel.secondaryAction = "cancel"
            errorModel.secondaryButtonKey = "cancel"
            errorModel.packageName = getLowCodePackage()
        }
        showError(errorModel)
    }

    open fun getMaxFileSize() = "5"

    private fun handleError(errorKey: DocumentPickerError, activity: DocumentPickerActivity, type: DocumentPickerType) {
        // Only these two errors give feedback. Every other error is ignored.
        when (errorKey) {
            DocumentPickerError.PERMISSION_NOT_GRANTED -> {
                activity.showMessage(activity.getLowCodePackage(), "permission is not granted for ${type.name}")
            }
            DocumentPickerError.FILE_SIZE_EXCEED -> {
                activity.displayErrorScreen()
            }
            else -> {}
        }
    }

    open fun getLowCodePackage(): LowCodeController.PACKAGE = LowCodeController.PACKAGE.FOUNDATION

    // request codes: 101 camera, 102 image, 103 PDF
    protected fun launchDocumentPicker(type: DocumentPickerType) {
        // Each supported type has a fixed request code. Any other type launches nothing.
        when (type) {
            DocumentPickerType.CAMERA -> documentPicker.pickDocument(101, { selectedDocument ->
                handleSelectedDocument(selectedDocument, DocumentPickerType.CAMERA)
            }, {
                showPickerError(it, DocumentPickerType.CAMERA)
            })
            DocumentPickerType.IMAGE -> documentPicker.pickDocument(102, { selectedDocument ->
                handleSelectedDocument(selectedDocument, DocumentPickerType.IMAGE)
            }, {
                showPickerError(it, DocumentPickerType.IMAGE)
            })
            DocumentPickerType.PDF -> documentPicker.pickDocument(103, { selectedDocument ->
                handleSelectedDocument(selectedDocument, DocumentPickerType.PDF)
            }, {
                showPickerError(it, DocumentPickerType.PDF)
            })
            else -> {}
        }
    }

    open fun showPickerError(errorKey: DocumentPickerError, type: DocumentPickerType) {
        // Runs on the UI thread, so it can be called from any thread.
        runOnUiThread { handleError(errorKey, this, type) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be set before launchDocumentPicker runs. Until then the lateinit field throws when
        // accessed.
        documentPicker = DocumentPickerManager(this)
    }
}
