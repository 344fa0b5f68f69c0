/*
 * Downloads a transaction's PDF receipt for a low-code screen. It reads the transaction from the
 * screen's detail map, chooses an id, builds the receipt URL and passes it to downloadPdf under
 * the name Receipt.pdf, showing a progress indicator until the download callback runs.
 * Error-routing calls are delegated to the given handler, which receives the context at
 * construction. The context must be an AppCompatActivity, because construction casts it and
 * otherwise throws.
 */
package com.lornedor.dbs.app.custom.transactionreceipt.controller

import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionHubViewModel
import com.lornedor.dbs.app.custom.utils.downloadPdf
import com.lornedor.dbs.app.custom.utils.receiptUrl
import com.lornedor.dbs.app.utils.ProgressBarHandler
import com.lornedor.foundation.common.error.ErrorHandlerRouter
import com.lornedor.foundation.common.error.ErrorHandlerRouterImpl
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider

class TransactionReceiptController(
    private val context: Context,
    private val dataProvider: ScreenDetailsProvider,
    private val errorHandler: ErrorHandlerRouterImpl = ErrorHandlerRouterImpl()
) : ErrorHandlerRouter by errorHandler {

    init {
        errorHandler.setContext(context)
    }

    private var activity = context as AppCompatActivity
    private var progressBarHandler: ProgressBarHandler = ProgressBarHandler(context)

    private fun setProgressVisible(show: Boolean) {
        progressBarHandler.setLoadingVisible(show)
    }



    fun showReceipt() {
        setProgressVisible(true)
        val transactionData =
            (dataProvider.details["transaction"] as? TransactionHubViewModel)
        // The view model's paymentInformationId comes first; if the model is absent or that id is
        // null, the "payment.reference_id" entry is used instead.
        val transactionId = (transactionData?.getDetails()?.paymentInformationId
            ?: (dataProvider.details["payment.reference_id"]))
        // With no id from either source, the spinner is hidden and a toast is shown instead of
        // starting a download.
        if (transactionId == null) {
            setProgressVisible(false)
            Toast.makeText(context, "Receipt not available", Toast.LENGTH_SHORT).show()
            return
        }
        val url = receiptUrl(transactionId)
        // The spinner is hidden only in this completion callback, so it stays up for the whole
        // download.
        downloadPdf(context, url, "Receipt.pdf"){
            setProgressVisible(false)
        }
    }
}
