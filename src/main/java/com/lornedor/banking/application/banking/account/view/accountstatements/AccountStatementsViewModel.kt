/*
 * Loads an account's statements into LiveData and, when one is tapped, opens or shares its PDF in
 * one of two ways. If the statement has an id, the PDF is fetched through AccountController,
 * written to a cache subdirectory on ioDispatcher, and posted to pdfPreview as a
 * DocumentPreviewModel. If it only has a public URL, the file goes to the system DownloadManager,
 * and the caller must later pass the finished download id to onDownloadComplete, which shares the
 * file through ACTION_SEND. retrieveCustomerStatements has to run first, because
 * onStatementClicked reads the list from statementsData.
 */
package com.lornedor.banking.application.banking.account.view.accountstatements

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.webkit.URLUtil

import androidx.core.content.FileProvider
import androidx.core.net.toFile
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lornedor.banking.R
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.api.networkentities.AccountStatement
import com.lornedor.banking.core.banking.accounts.controller.AccountController
import com.lornedor.banking.core.banking.accounts.entities.DocumentPreviewModel
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.observeWithCallbacks

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.ResponseBody

/**
 * ioDispatcher defaults to Dispatchers.IO and is used only by startPdfPreview for the file copy,
 * so it can be replaced with another dispatcher.
 */
class AccountStatementsViewModel(
    private val accountController: AccountController,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ViewModel() {

    private val tag = AccountStatementsViewModel::class.java.name

    /**
     * onStatementClicked casts the data of this Resource to a List of AccountStatement, so the
     * position it receives indexes into that list.
     */
    private val statementsData = MutableLiveData<Resource<Any>>()
    val statements: LiveData<Resource<Any>> = statementsData

    /**
     * Only the callbacks in downloadPdfForStatement write this value: true while the PDF request
     * is loading, and false on success, on finish and on either error.
     */
    private val loadingData = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = loadingData

    private val pdfPreviewData = MutableLiveData<DocumentPreviewModel>()
    val pdfPreview: LiveData<DocumentPreviewModel> = pdfPreviewData

    /**
     * Read from the controller on every access and never cached here, so it may be null when no
     * account is set.
     */
    val account: Account? get() = accountController.getAccount()

    /**
     * Sends the downloaded attachment to an app that can receive it
     *
     * @param context context used to resolve the file uri and start the activity
     * @param attachmentUri file uri of the downloaded attachment
     * @param attachmentMimeType mime type of the downloaded attachment
     */
    private fun openDownloadedAttachment(
        context: Context,
        attachmentUri: Uri,
        attachmentMimeType: String
    ) {
        // toFile needs a file-scheme uri; FileProvider then turns that file into a content uri
        // under the SBSFoundation authority so another app can open it.
        val uri: Uri? = FileProvider.getUriForFile(
            context,
            SBSFoundation.fileProviderAuthority,
            attachmentUri.toFile()
        )

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = attachmentMimeType
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        // Assigning flags replaces any existing flags; the read grant lets the receiving app read
        // the content uri.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            SBSLogger.logException("AccountStatementViewModel", "openDownloadedAttachment", e)
        }
    }

    fun onStatementClicked(lifecycleOwner: LifecycleOwner, position: Int, context: Context) {
        // Returns silently when no statements have loaded yet, and getOrNull does the same for an
        // out-of-range position.
        val statements = statementsData.value?.data as List<AccountStatement>? ?: return
        val accountStatement = statements.getOrNull(position) ?: return

        // An id takes priority over publicUrl; when both are null, or statementReference itself is
        // null, the tap does nothing.
        accountStatement.statementReference?.let { statementReference ->
            if (statementReference.id != null) {
                val cacheDir = context.cacheDir
                downloadPdfForStatement(cacheDir, accountStatement, lifecycleOwner)
            } else if (statementReference.publicUrl != null) {
                // A URL that URLUtil rejects is dropped without any log or message.
                if (URLUtil.isValidUrl(statementReference.publicUrl)) {
                    val request: DownloadManager.Request =
                        DownloadManager.Request(Uri.parse(statementReference.publicUrl))
                            .setTitle(accountStatement.name)
                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                            .setDestinationInExternalFilesDir(
                                context, Environment.DIRECTORY_DOWNLOADS,
                                "${accountStatement.name?.replace("/", "_")}.pdf"
                            )
                    val manager =
                        context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    // The returned download id is not kept here; the completion broadcast handled
                    // by the caller has to supply it to onDownloadComplete.
                    manager.enqueue(request)
                }
            }
        }
    }

    /**
     * Acts only when the row for downloadId exists and its status is STATUS_SUCCESSFUL; every
     * other case just closes the cursor.
     */
    fun onDownloadComplete(context: Context, downloadId: Long) {
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query().apply { setFilterById(downloadId) }
        val cursor = manager.query(query)
        if (cursor.moveToFirst()) {
            val columnIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)
            if (cursor.getInt(columnIndex) != DownloadManager.STATUS_SUCCESSFUL) {
                cursor.close()
                return
            }

            // Retrieve the saved URI and media type of the download.
            val uriIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)
            // The stored media type is passed on as the intent type, so the share sheet offers
            // apps that accept that type.
            val downloadedXMLMimeType = cursor.getString(
                cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIA_TYPE)
            )
            val downloadedXMLUri = Uri.parse(cursor.getString(uriIndex))
            openDownloadedAttachment(context, downloadedXMLUri, downloadedXMLMimeType)
        }
        cursor.close()
    }

    private fun downloadPdfForStatement(
        cacheDir: File,
        accountStatement: AccountStatement,
        lifecycleOwner: LifecycleOwner
    ) {

        // A new LiveData is created for each tap so that its callbacks belong to this one request.
        val accountStatementStringModel = MutableLiveData<Resource<Any>>()
        accountStatementStringModel.observeWithCallbacks(
            lifecycleOwner,
            { responseBody ->
                loadingData.value = false
                (responseBody as? ResponseBody)?.let { startPdfPreview(cacheDir, accountStatement, it) }
            },
            { loadingData.value = true },
            { loadingData.value = false },
            { loadingData.value = false },
            { loadingData.value = false }
        )

        // The elvis branch runs whenever this let chain yields null, including when
        // statementReference or its id is missing; a null account id is still passed through to
        // the controller.
        accountStatement.statementReference?.let { statementReference ->
            statementReference.id?.let { statementId ->
                accountController.loadStatementString(
                    lifecycleOwner,
                    account?.id,
                    statementId,
                    accountStatementStringModel
                )
            }
        }
            ?: SBSLogger.logError(
                tag = tag,
                message = "downloadPDFForStatement(): trying to download pdf in string format " +
                        "but the statementReference/id is null from the api."
            )
    }

    private fun startPdfPreview(
        cacheDir: File,
        accountStatement: AccountStatement,
        responseBody: ResponseBody
    ) {
        viewModelScope.launch(ioDispatcher) {
            try {
                // mkdir creates a single level, which is enough because cacheDir already exists.
                val directory = File(cacheDir, "deletableDir")
                if (!directory.exists()) {
                    if (!directory.mkdir()) {
                        SBSLogger.logError(tag, "startPdfPreview(): Failed to create directory")
                        return@launch
                    }
                }
                // Uses the same name rule as the DownloadManager path, so tapping the same
                // statement again overwrites the earlier cached file.
                val accountStatementName =
                    "${accountStatement.name?.replace("/", "_")}.pdf"
                val outputFile = File(directory, accountStatementName)

                // Both use blocks close their streams even if copyTo throws.
                responseBody.byteStream().use { inputStream ->
                    FileOutputStream(outputFile).use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
                // postValue is needed because this runs on ioDispatcher rather than the main
                // thread.
                pdfPreviewData.postValue(
                    DocumentPreviewModel(
                        Uri.fromFile(outputFile),
                        true,
                        R.raw.banking_document_preview,
                        "document_preview"
                    )
                )
            } catch (exception: Exception) {
                // Any failure while creating the directory, writing the file or posting is only
                // logged; a null message is logged as an empty string.
                SBSLogger.logError(tag, exception.message ?: "")
            }
        }
    }

    /**
     * Adds observer callbacks to statementsData and then starts the load; each call adds another
     * observer. The error callbacks receive the error held in statementsData at the moment they
     * fire.
     */
    fun retrieveCustomerStatements(
        owner: LifecycleOwner,
        onStatementSuccessful: ((statements: Any?) -> Unit)? = null,
        onLoading: (() -> Unit)? = null,
        onFinishLoading: (() -> Unit)? = null,
        onGenericError: ((ex: Throwable?) -> Unit)? = null,
        onOfflineError: ((ex: Throwable?) -> Unit)? = null
    ) {
        statementsData.observeWithCallbacks(
            owner,
            onStatementSuccessful,
            onLoading,
            onFinishLoading,
            onGenericError = {
                onGenericError?.invoke(statementsData.value?.error)
            },
            onOfflineError = {
                onOfflineError?.invoke(statementsData.value?.error)
            }
        )
        // When there is no account or account id, nothing is loaded, but the callbacks above stay
        // registered.
        account?.id?.let { accountController.loadAccountStatements(owner, it, statementsData) }
    }
}
