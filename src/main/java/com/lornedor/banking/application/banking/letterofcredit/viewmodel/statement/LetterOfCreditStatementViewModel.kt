/*
 * Backs a letter-of-credit statements screen: it pages statement lists in through the controller,
 * picks which design panels to show, and turns a chosen statement into a local PDF preview.
 * loadStatements observes a LiveData that the controller fills, adds each received page to
 * statements and updates the paging flags. downloadStatement sends the request either to a
 * document fetch by statement id or to a public URL fetch. Both paths share
 * observeAndHandleDownloadResponse, which drives loadingState and, on success, calls
 * startPdfPreview. startPdfPreview writes the body to a cache file on ioDispatcher and posts a
 * DocumentPreviewModel, sending failures to errorEvent or messageEvent.
 */
package com.lornedor.banking.application.banking.letterofcredit.viewmodel.statement

import android.content.Context
import android.net.Uri
import android.webkit.URLUtil
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.entity.Resource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.entities.DocumentPreviewModel
import com.lornedor.banking.core.banking.letterofcredit.api.networkentities.LetterOfCreditStatements
import com.lornedor.banking.core.banking.letterofcredit.controller.LetterOfCreditController
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.utils.getOrCreateSubDirectory
import com.lornedor.foundation.data.network.entity.RangeResponse
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.observeWithCallbacks
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

class LetterOfCreditStatementViewModel(
    private val controller: LetterOfCreditController,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ViewModel() {

    /**
     * Set only from the RangeResponse observer in loadStatements; it stays null until the first
     * page arrives.
     */
    var nextPageToken: String? = null
        private set

    private val pageSize = 50

    private var dataLoading = false

    /**
     * Returns a new lambda on each access, and that lambda reads dataLoading when it is invoked,
     * so a caller holding it always sees the current flag.
     */
    val dataLoadingCheck: () -> Boolean
        get() = { dataLoading }

    var hasNextPage = true
        private set

    /**
     * Always "0-49" while pageSize is 50; it is derived from pageSize alone and ignores
     * nextPageToken.
     */
    val range: String
        get() = "0-${pageSize - 1}"

    /**
     * Posted unchanged to messageEvent both when a downloaded body is not a PDF and when a public
     * URL does not end in ".pdf".
     */
    private val unsupportedFormatMessage = "file_format_not_supported"

    private val screenContent = MutableLiveData<SBSScreenViewDTO?>()
    val screenContentLiveData: LiveData<SBSScreenViewDTO?> = screenContent

    val statementsEvent = SingleLiveEvent<Any?>()

    /**
     * Each value pairs the page that just arrived with the append flag its loadStatements call was
     * given, so observers can tell whether to add to the list or replace it.
     */
    val pageLiveData = MutableLiveData<Pair<List<LetterOfCreditStatements>, Boolean>>()
    /**
     * Every non-null page received is added here, whatever the append flag says.
     */
    val statements = ArrayList<LetterOfCreditStatements>()


    private val loadingState = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = loadingState

    private val previewState = MutableLiveData<DocumentPreviewModel?>()
    val preview: LiveData<DocumentPreviewModel?> = previewState

    val errorEvent = SingleLiveEvent<Throwable>()
    val messageEvent = SingleLiveEvent<String>()

    fun loadStatements(
        owner: LifecycleOwner,
        append: Boolean,
        liveData: MutableLiveData<Any> = MutableLiveData(),
        accountId: String?,
        id: String,
        contractReference: String,
        productType: String
    ) {
        // The observer is attached before the fetch starts, so a value the controller posts is not
        // missed. Values that are not a RangeResponse are ignored, and a response whose data is
        // not a List leaves dataLoading true and the paging fields unchanged.
        liveData.observe(owner, { value ->
            val response = value as? RangeResponse<*> ?: return@observe
            val newStatements = response.data as? List<LetterOfCreditStatements>

            if (newStatements != null) {
                dataLoading = false
                statements.addAll(newStatements)
                pageLiveData.value = newStatements to append
                // formatRange(pageSize) is evaluated twice; a null or empty result makes
                // hasNextPage false and ends paging.
                nextPageToken = response.formatRange(pageSize)
                hasNextPage = !response.formatRange(pageSize).isNullOrEmpty()
            }
        })

        // dataLoading is set before the coroutine starts, so it already reads true when this call
        // returns.
        dataLoading = true
        viewModelScope.launch(ioDispatcher) {
            // statementsEvent is cast to SingleLiveEvent<Any> only to fit the controller's
            // parameter type; the call runs on ioDispatcher.
            controller.fetchStatements(
                append,
                id,
                accountId,
                contractReference,
                productType,
                liveData,
                statementsEvent as SingleLiveEvent<Any>
            )
        }
    }

    private fun downloadStatementDocument(
        cacheDir: File,
        documentReferenceData: LetterOfCreditStatements,
        lifecycleOwner: LifecycleOwner
    ) {

        val liveData = MutableLiveData<Any>()

        // The observer is registered before the fetch so that loading, success and error values
        // all reach observeAndHandleDownloadResponse.
        observeAndHandleDownloadResponse(
            lifecycleOwner,
            cacheDir,
            documentReferenceData.name,
            liveData,
        )


        // The return comes after the observer is registered, so a statement without a reference id
        // leaves an observer on a LiveData that nothing fills; downloadStatement only calls this
        // when the id is set.
        val documentId = documentReferenceData.statementReference?.id ?: return

        controller.fetchDocumentContent(
            owner = lifecycleOwner,
            statementId = documentId,
            partnerIdentifier = documentReferenceData.partnerIdentifier,
            liveData = liveData,
            singleLiveEvent = SingleLiveEvent()
        )

    }

    private fun downloadFromPublicUrl(
        lifecycleOwner: LifecycleOwner,
        cacheDir: File,
        statementName: String?,
        publicUrl: String
    ) {

        val liveData = MutableLiveData<Any>()

        observeAndHandleDownloadResponse(
            lifecycleOwner,
            cacheDir,
            statementName,
            liveData,
        )

        controller.fetchUrlContent(
            owner = lifecycleOwner,
            url = publicUrl,
            liveData = liveData,
            singleLiveEvent = SingleLiveEvent()
        )
    }

    private fun observeAndHandleDownloadResponse(
        lifecycleOwner: LifecycleOwner,
        cacheDir: File,
        statementName: String?,
        liveData: MutableLiveData<Any>
    ) {
        (liveData as MutableLiveData<Resource<ResponseBody>>).observeWithCallbacks(
            lifecycleOwner,
            onLoaded = { respBody ->
                loadingState.value = false
                respBody?.let { startPdfPreview(cacheDir, statementName, it) }
            },
            onLoading = {
                loadingState.value = true
            },
            onFinishLoading = { loadingState.value = false },
            onGenericError = { error ->
                loadingState.value = false
                error?.let { errorEvent.postValue(it) }
            },
            onOfflineError = { error ->
                loadingState.value = false
                error?.let { errorEvent.postValue(it) }
            }
        )
    }

    private fun startPdfPreview(
        cacheDir: File,
        statementName: String?,
        respBody: ResponseBody
    ) {

        // contentType() can be null, and the string is then "null", which fails the PDF check
        // below. Because contains is used, a header such as "application/pdf; charset=binary"
        // still passes.
        val contentType = respBody.contentType().toString()

        if (!contentType.contains("application/pdf")) {
            messageEvent.postValue(unsupportedFormatMessage)
            return
        }

        viewModelScope.launch(ioDispatcher) {
            val pdfFile = runCatching {
                val deletableDirectory =
                    cacheDir.getOrCreateSubDirectory("deletableDir")

                // Slashes would otherwise create subdirectories under deletableDir; "a/b" becomes
                // "a_b.pdf". A null name yields "null.pdf" through the string template.
                val cleanStatementName = statementName?.replace("/", "_")

                val fileName = "$cleanStatementName.pdf"

                val pdfFile =
                    File(deletableDirectory, fileName)

                // Both streams are closed by use even when copyTo throws, and the exception is
                // then captured by runCatching.
                respBody.byteStream().use { inputStream ->
                    FileOutputStream(pdfFile).use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }

                pdfFile
            }

            // Any failure in creating or writing the file is posted as an error event (a
            // SBSFoundationException, the kind the screen shows) and no preview is shown.
            pdfFile.exceptionOrNull()?.let {
                errorEvent.postValue(SBSFoundationException(0, SBSFoundationException.ACTION.NONE))
            }
            // The preview is posted only after the file has been fully written;
            // deleteFileOnLifecycle marks the cached copy for removal by the preview screen.
            if (pdfFile.isSuccess) {
                previewState.postValue(
                    DocumentPreviewModel(
                        fileUri = Uri.fromFile(pdfFile.getOrThrow()),
                        deleteFileOnLifecycle = true,
                        screenId = R.raw.banking_document_preview,
                        screenIdentifier = "document_preview"
                    )
                )
            }
        }
    }

    fun downloadStatement(
        lifecycleOwner: LifecycleOwner,
        statement: LetterOfCreditStatements?,
        context: Context
    ) {
        // A statement reference id is preferred over publicUrl. A null statement, or one with
        // neither an id nor a public URL, does nothing and posts no message.
        when {
            statement?.statementReference?.id != null -> {
                downloadStatementDocument(context.cacheDir, statement, lifecycleOwner)
            }

            else -> {
                val publicUrl = statement?.statementReference?.publicUrl

                if (publicUrl != null) {
                    when {
                        isPdfUrl(publicUrl) -> {
                            downloadFromPublicUrl(
                                lifecycleOwner,
                                context.cacheDir,
                                statement?.name,
                                publicUrl
                            )
                        }

                        else -> {
                            // Set with value rather than postValue, so this branch assumes
                            // downloadStatement is called on the main thread.
                            messageEvent.value = unsupportedFormatMessage
                        }
                    }
                }
            }
        }
    }


    /**
     * Keeps only the panel that matches the data state: a null list selects the error panel, an
     * empty list selects the no-information panel, and any non-empty list selects the row detail
     * list.
     */
    fun filterStatementPanels(
        contents: List<SBSDesignElementDTO>,
        documentReferenceData: List<LetterOfCreditStatements>?,
    ): List<SBSDesignElementDTO> {
        return when {
            documentReferenceData == null ->
                contents.filter { it.identifier == "loading-statements-error-panel" }

            documentReferenceData.isEmpty() ->
                contents.filter { it.identifier == "no-statement-information-panel" }

            else -> contents.filter { it.identifier == "letter-of-credit-row-detail-list" }
        }
    }

    /**
     * The check works on the URL text only: a URL ending in ".PDF" passes after lowercasing, while
     * one with a query string after ".pdf" fails. The content type is not checked here.
     */
    private fun isPdfUrl(url: String): Boolean {
        if (!URLUtil.isValidUrl(url)) return false
        return url.trim().lowercase(Locale.ROOT).endsWith(".pdf")
    }

    fun loadScreenContent() {
        // Runs on viewModelScope's default dispatcher rather than ioDispatcher; a null screen from
        // loadScreen posts nothing, so screenContentLiveData keeps its previous value.
        viewModelScope.launch {
            BankingLowcodeHelper.loadScreen(
                R.raw.banking_letter_of_credit_statements,
                "letter_of_credit_statements",
                ApplicationConfiguration.instance.context
            )?.let {
                screenContent.postValue(it)
            }
        }
    }
}
