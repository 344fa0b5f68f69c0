package com.lornedor.foundation.lowcode.view.uploadfile.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.uploadfile.entities.SBSUploadDocumentAction
import com.lornedor.foundation.lowcode.view.uploadfile.entities.SelectDocumentConfig
import com.lornedor.foundation.lowcode.view.uploadfile.entities.UploadDocumentEntity
import com.lornedor.foundation.lowcode.view.uploadfile.helper.SBSUploadDocumentSelector
import com.lornedor.foundation.lowcode.view.uploadfile.helper.UploadDocumentResult
import com.lornedor.foundation.lowcode.view.uploadfile.ui.preview.SBSDocumentPreviewActivity

/**
 * A fragment without a view, added to the host activity so the upload view can launch the pickers
 * and the document preview and receive their results.
 */
class DocumentUploadFragment : Fragment() {

    private var selector: SBSUploadDocumentSelector? = null
    private lateinit var previewLauncher: ActivityResultLauncher<Intent>
    private var onReplaced: ((List<UploadDocumentEntity>?) -> Unit)? = null
    private var onRemoved: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both registrations must happen before the fragment is started.
        selector = SBSUploadDocumentSelector(requireContext(), this)
        previewLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                // The preview returns the replacing documents with RESULT_OK ...
                Activity.RESULT_OK -> onReplaced?.invoke(
                    result.data?.getParcelableArrayListExtra<UploadDocumentEntity>(EXTRA_REPLACED_FILE)
                )
                // ... and 101 when the document was removed.
                RESULT_REMOVED -> onRemoved?.invoke()
            }
        }
    }

    /**
     * Starts the picker for [action] within the limits of [config]; the result goes to [callback].
     */
    fun selectDocument(
        action: SBSUploadDocumentAction,
        config: SelectDocumentConfig,
        callback: (UploadDocumentResult) -> Unit
    ) {
        selector?.selectDocument(
            uploadDocumentAction = action,
            maxFileToBeSelected = config.maxFile,
            maxFileSizeInMb = config.maxFileSize,
            mimeType = config.supportedFiles,
            callback = callback
        )
    }

    /**
     * Opens the preview of [document]; a replacement reaches [onReplaced], a removal [onRemoved].
     */
    fun openPreview(
        packageName: LowCodeController.PACKAGE,
        document: UploadDocumentEntity,
        config: SelectDocumentConfig,
        onReplaced: (List<UploadDocumentEntity>?) -> Unit,
        onRemoved: () -> Unit
    ) {
        this.onReplaced = onReplaced
        this.onRemoved = onRemoved
        previewLauncher.launch(
            Intent(requireContext(), SBSDocumentPreviewActivity::class.java)
                .putExtra("extra_selected_document", document)
                .putExtra("extra_upload_document_config", config)
                .putExtra("extra_package_name", packageName)
        )
    }

    companion object {
        private const val TAG = "DocumentUploadFragment"
        private const val EXTRA_REPLACED_FILE = "extra_replaced_file"
        private const val RESULT_REMOVED = 101

        /**
         * The activity's upload fragment, added on first use.
         */
        fun newInstance(activity: AppCompatActivity): DocumentUploadFragment {
            val manager = activity.supportFragmentManager
            (manager.findFragmentByTag(TAG) as? DocumentUploadFragment)?.let { return it }
            return DocumentUploadFragment().also {
                manager.beginTransaction().add(it, TAG).commitNow()
            }
        }
    }
}
