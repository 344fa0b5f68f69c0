/*
 * Shows a preview of a document file received through the intent and lets the user share it.
 * onCreate reads a DocumentPreviewModel from the extra, turns its URI into a File and starts an
 * asynchronous load of a low-code screen description. When the load finishes, populateScreen
 * builds the header, menu, content and bottom views around that file. The model kept in
 * documentModel is used again by the share action, which exposes the file through a FileProvider
 * URI, and by onDestroy, which deletes the file when the model asks for that.
 */
package com.lornedor.banking.application.banking.account.view.accountdocuments

import android.os.Bundle
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import androidx.lifecycle.lifecycleScope
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.utils.getParcelableCompat
import com.lornedor.banking.core.banking.accounts.controller.DocumentPreviewDataProvider
import com.lornedor.banking.core.banking.accounts.entities.DocumentPreviewModel
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.common.utils.deleteFile
import com.lornedor.foundation.common.utils.shareFile
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMenuAction
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.documentpreview.PdfValueType
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.launch
import java.io.File

internal open class DocumentPreviewActivity : MainActivity() {

    /**
     * Set in onCreate and null if the extra is missing or reading it throws; then sharing only
     * logs an error and onDestroy deletes nothing.
     */
    private var documentModel: DocumentPreviewModel? = null

    private fun handleMenuAction(action: SBSMenuAction) {
        // Only "document_share" is handled and any other identifier is ignored; the action's value
        // becomes the share title, which is localized before use.
        when (action.identifier) {
            "document_share" -> shareDocument(action.value)
        }
    }

    private fun populateScreen(documentContent: File, screenContentView: SBSScreenViewDTO?) {
        // Every view the factory creates gets the same file, tagged with the FILE value type.
        val modelDataProvider = DocumentPreviewDataProvider(Pair(PdfValueType.FILE, documentContent))
        val factory = BankingViewModelFactory(this, modelDataProvider)
        header?.let { toolbar ->
            setSupportActionBar(toolbar)
            screenContentView?.header?.let {
                HeaderModel(LowCodeController.PACKAGE.BANKING, toolbar, toolbar.context, it).apply {
                    applyToHeader()
                    this@DocumentPreviewActivity.setupHeader() // apply default header setup
                    // Clears any items the toolbar already holds, so the menu shows only what
                    // populateMenu adds from the screen's header.
                    toolbar.toolbarMenu.clear()
                    populateMenu(isImageDrawableKey = true) { clickedAction ->
                        handleMenuAction(clickedAction)
                    }
                }
            }
        }

        // Create views from the screen contents and put them inside the content area
        screenContentView?.contents?.let { contents ->
            blurContainer?.removeAllViews()
            factory.createViews(contents).forEach { view ->
                addContentItem(view)
                // A spacer follows every content view, the last one included.
                addContentItem(createSpace())
            }
        }

        // Create views from the bottom elements and put them inside [bottomLayout]
        screenContentView?.bottomElements?.let { bottomElements ->
            bottomLayout?.removeAllViews()
            factory.createViews(bottomElements).forEach { view ->
                addBottomView(view)
            }
        }

    }

    /**
     * Loads the [SBSScreenViewDTO] and populates the screen
     */
    private fun loadScreen(documentContent: File, screenId: Int, screenIdentifier: String) {
        setLoadingVisible(true)
        // Runs in lifecycleScope. The loading indicator is hidden before population even when
        // screenView is null, and in that case the header, contents and bottom area stay
        // untouched.
        lifecycleScope.launch {
            val screenView = BankingLowcodeHelper.loadScreen(
                screenId,
                screenIdentifier,
                this@DocumentPreviewActivity
            )
            setLoadingVisible(false)
            populateScreen(documentContent, screenView)
        }
    }

    private fun shareDocument(title: String) {
        val path = documentModel?.fileUri?.path
        if (path != null) {
            val file = File(path)
            // The authority is the package name plus this fixed suffix. getUriForFile throws
            // unless a provider with that authority is declared for the app.
            val contentUri = FileProvider.getUriForFile(
                this@DocumentPreviewActivity,
                applicationContext.packageName + ".sbsfoundation.file_provider", file
            )
            shareFile(this, contentUri, BankingLowcodeHelper.localizeText(title))
        } else SBSLogger.instance.error(javaClass.simpleName, "Error opening share intent")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra, or a URI that is not a file URI (toFile throws), is logged here,
        // which leaves the screen unloaded.
        try {
            documentModel = intent.getParcelableCompat(
                "extra_preview_model",
                DocumentPreviewModel::class.java
            )
            documentModel?.let { model ->
                model.fileUri?.let {
                    val file = it.toFile()
                    loadScreen(file, model.screenId, model.screenIdentifier)
                    // deleteOnExit only registers the file for removal when the JVM exits;
                    // deletion while the app is running happens in onDestroy, and only when the
                    // model asks for it.
                    file.deleteOnExit()
                }
            }
        } catch (e: Throwable) {
            SBSLogger.instance.error(javaClass.simpleName, "Error loading document preview: ${e.message}")
        }
    }

    override fun onDestroy() {
        documentModel?.let {
            // The file is deleted only when the model's deleteFileOnLifecycle flag is set;
            // otherwise it is left in place.
            if (it.deleteFileOnLifecycle) {
                it.fileUri?.toFile()?.let { file -> deleteFile(file) }
            }
        }
        super.onDestroy()
    }

    companion object {}
}
