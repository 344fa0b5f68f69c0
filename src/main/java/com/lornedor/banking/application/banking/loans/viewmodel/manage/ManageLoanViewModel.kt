package com.lornedor.banking.application.banking.loans.viewmodel.manage

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.loans.controller.LoansController
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.listeners.PairMediatorLiveData
import com.lornedor.foundation.common.utils.getOrCreateSubDirectory
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.ValueType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream

/**
 * [ViewModel] class.
 *
 * It is responsible for:
 * - [Providing a document reference for a loan, to fetch its document content.]
 * - [Managing loan-related operations, such as viewing details
 * and viewing/downloading a payment schedule]
 * - [Changes in the screenContent of the loan details screen.]
 *
 * @property loansController the controller used to manage the related services.
 * @property screenContent The LiveData for the overall screen, to be observed & returned as the view fragment's UI.
 * @property loanDetailsLiveData the value containing the document reference for a given loan.
 * @property loanOptionsLiveData the value of the loan loaded by [fetchLoanOptions].
 * @property loanOptionsMediator A mediator for managing [loanOptionsLiveData] and [screenContent].
 * @property paymentScheduleLiveData the value of a fetched payment schedule for a given loan.
 */
class ManageLoanViewModel(private val loansController: LoansController) : ViewModel() {

    private val screenContent = MutableLiveData<SBSScreenViewDTO>()
    /**
     * The private setter keeps this instance fixed, because fetchLoanOptions hands this exact
     * event to the controller.
     */
    var sbsExceptionEvent: SingleLiveEvent<Any?> = SingleLiveEvent()
        private set

    private val loanOptionsLiveData = MutableLiveData<Any?>()
    /**
     * Passed to loadDocumentReference as the target for the loan's document reference.
     */
    val loanDetailsLiveData = MutableLiveData<Any?>()
    /**
     * Passed to loadDocumentContent as the target for the fetched schedule document.
     */
    val paymentScheduleLiveData = MutableLiveData<Any?>()

    val loanOptionsMediator = PairMediatorLiveData(
        loanOptionsLiveData,
        screenContent
    )

    /**
     * All operations that require bytes reading and heavy I/O must be performed on this Dispatcher.
     */
    private val ioDispatcher by lazy { Dispatchers.IO }

    /**
     * Checks whether an action is allowed by the given product features.
     *
     * @param allowedProductFeatures the names of the product features that are allowed.
     */
    private fun isFeatureAllowed(action: String, allowedProductFeatures: List<String>): Boolean {

        // Unknown action names return false. A new action must be added here, or every mapping
        // that carries it is dropped from the options row.
        return when (action) {
            "change_loan_name" -> {

                // This is a case-insensitive substring match. A feature named
                // "loan_name_change_view" also allows the action.
                allowedProductFeatures.any {
                    it.contains(
                        "LOAN_NAME_CHANGE",
                        ignoreCase = true
                    )
                }
            }
            "view_payment_schedule" -> {
                allowedProductFeatures.any {
                    it.contains(
                        "LOAN_PAYMENT_SCHEDULE",
                        ignoreCase = true
                    )
                }
            }
            else -> false
        }
    }

    /**
     * Filters out all mappings of the loan options that have no allowed 'ValueType.ACTION' field.
     *
     * @param screenDTO the original [SBSScreenViewDTO] used to build the view.
     * @param allowedProductFeatures the names of the product features that are allowed.
     *
     * @return a new [SBSScreenViewDTO] with the disallowed options removed.
     */
    fun filterAllowedScreen(
        screenDTO: SBSScreenViewDTO,
        allowedProductFeatures: List<String>
    ): SBSScreenViewDTO {
        val filteredContents = mutableListOf<SBSDesignElementDTO>()
        for (content in screenDTO.contents) {
            // Only the loan options row is filtered. Every other element passes through unchanged
            // and keeps its position.
            val newContent = if (content.identifier == "row-detail-loan-options") {
                // Keep only the mappings with an allowed action
                val filteredMappings = content.mappings?.filter { mapping ->
                    mapping.fields?.any {
                        // A mapping survives if at least one ACTION field names an allowed action.
                        // Fields of other types never keep a mapping.
                        it.type == ValueType.ACTION &&
                                isFeatureAllowed(it.value, allowedProductFeatures)
                    } ?: false // Mappings without fields are dropped
                }
                // A copy is made so the caller's screenDTO keeps its original mappings.
                val newContent = content.copy(mappings = filteredMappings)
                // The whole row is removed when no mapping survives. This includes the case where
                // mappings was null, because the filter then yields null.
                if (newContent.mappings.isNullOrEmpty()) null else newContent
            } else content
            newContent?.let { filteredContents.add(it) } // Filter
        }
        // Returns a new DTO and publishes nothing. The caller decides where the result goes.
        return screenDTO.copy(contents = filteredContents)
    }

    /**
     * Resolves the description of a navigation action
     * provided on a fetched instance of a [screenContent].
     * [This is done using the RoutingActionIntent class][RoutingActionIntent.findActionTitle].
     *
     * @param action The action provided in a fetched [SBSDesignElementDTO] from the [screenContent].
     *
     * @return A [String] containing the action's localized description, or an empty one.
     *
     * @see BankingLowcodeHelper.localizeText
     */
    fun resolveActionRoute(action: String?): String {
        // Returns "" when action is null, when no title is found for it, or when localization
        // yields null.
        action?.let {
            val actionResolved = RoutingActionIntent
                .findActionTitle(it)
            actionResolved?.let { text ->
                BankingLowcodeHelper.localizeText(
                    text
                )?.let { localizedTxt ->
                    return localizedTxt
                }
            }
        }
        return ""
    }

    /**
     * Fetches the screen content.
     * It is loaded by [BankingLowcodeHelper] from the "manage_loan" lowcode screen JSON.
     *
     * @param context the current Context
     */
    fun fetchScreenJson(context: Context) {
        viewModelScope.launch {
            val screenJson = BankingLowcodeHelper.loadScreen(R.raw.banking_manage_loan, "manage_loan", context)

            // A null screen leaves any earlier content untouched.
            screenJson?.let { screenContent.value = it }
        }
    }

    /**
     * Given a PDF document within a fetched [ResponseBody] and the current cache directory,
     * save and write said document to the "deletableDir" subdirectory.
     *
     * @param body the fetched [ResponseBody] containing the payment schedule, as an input stream.
     * @param cacheDir the current cache directory.
     * @param appName the prefix of the saved file's name.
     * @param onSuccess A success callback function. Invoked with the downloaded [File].
     * @param onError An error callback function. Invoked with the [Exception] that occurred.
     */
    fun savePdfFile(
        body: ResponseBody?, cacheDir: File, appName: String,
        onSuccess: ((File) -> Unit)? = null,
        onError: ((Exception) -> Unit)? = null,
    ) {
        // A null body fails synchronously, before any coroutine starts. onError then runs on the
        // caller's thread.
        if (body == null) {
            onError?.invoke(NullPointerException("ResponseBody is null"))
            return
        }

        // Run I/O operations on Dispatchers.IO
        viewModelScope.launch {
            try {
                // Directory creation and the stream copy run on the IO dispatcher. Only the
                // resulting File comes back to the main dispatcher.
                val file = withContext(ioDispatcher) {
                    val pdfDir = cacheDir.getOrCreateSubDirectory("deletableDir")
                    // The name depends only on appName, so each download overwrites the previous
                    // schedule. FileOutputStream truncates an existing file.
                    val pdfFile = File(
                        pdfDir?.path,
                        "${appName}_loan-payment-schedule.pdf"
                    )

                    // Save file in the background
                    body.byteStream().use { inputStream ->
                        FileOutputStream(pdfFile).use { outputStream ->
                            inputStream.copyTo(outputStream)
                        }
                    }

                    pdfFile // Return file from the withContext block
                }

                // The callbacks run on viewModelScope's main dispatcher, so they may touch views
                // directly.
                onSuccess?.invoke(file)
            } catch (e: Exception) {
                // Failures from directory creation, reading the body or writing the file all
                // arrive here as the same callback.
                onError?.invoke(e)
            }
        }
    }


    /**
     * Requests the BE for a document related to a payment schedule,
     * using a [contentId] and its related [loanId].
     *
     * @param owner [LifecycleOwner] to provide to [loansController] request.
     * @param sbsExceptionSingleLiveEvent the event receiving exceptions from the [loansController] request.
     * @param loanId The ID of the loan that the payment schedule belongs to.
     * @param contentId The ID of the document representing the loan payment schedule.
     */
    fun downloadPaymentSchedule(
        owner: LifecycleOwner,
        loanId: String,
        contentId: String,
        sbsExceptionSingleLiveEvent: SingleLiveEvent<Any?>
    ) = loansController.loadDocumentContent(
        owner, loanId, contentId,
        sbsExceptionSingleLiveEvent as SingleLiveEvent<SBSFoundationException?>, paymentScheduleLiveData
    )


    /**
     * Requests the BE for a loan details document reference using the loan's [loanId].
     *
     * @param owner [LifecycleOwner] to provide to [loansController] request.
     * @param sbsExceptionSingleLiveEvent the event receiving exceptions from the [loansController] request.
     * @param loanId The ID of the loan to fetch document references for.
     */
    fun loadLoanDetails(
        owner: LifecycleOwner,
        loanId: String,
        sbsExceptionSingleLiveEvent: SingleLiveEvent<Any?>
    ) = loansController.loadDocumentReference(
        owner, loanId,
        sbsExceptionSingleLiveEvent as SingleLiveEvent<SBSFoundationException?>, loanDetailsLiveData
    )

    /**
     * Requests the BE for the loan, publishing it to [loanOptionsLiveData]
     * and any error to [sbsExceptionEvent].
     *
     * @param owner [LifecycleOwner] to provide to [loansController] request.
     * @param loanId the ID of the loan to load
     */
    fun fetchLoanOptions(owner: LifecycleOwner, loanId: String) =
        loansController.loadLoan(owner, loanOptionsLiveData, sbsExceptionEvent as SingleLiveEvent<SBSFoundationException?>, loanId)

    companion object
}
