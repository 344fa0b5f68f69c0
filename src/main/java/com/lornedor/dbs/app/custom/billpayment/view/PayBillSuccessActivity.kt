/*
 * Shows the screen that confirms a completed bill payment and handles its two buttons. onCreate
 * reads the biller, invoice, account and reference number from the launching intent, then calls
 * loadData. loadData turns the invoice amount and the biller name into placeholder values and
 * renders the bundled success layout with them. The data provider calls action with each button
 * identifier, and action either returns to the home screen or downloads the receipt.
 */
package com.lornedor.dbs.app.custom.billpayment.view

import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.anbesabank.anbesaplus.R
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.dbs.app.custom.billpayment.controller.PayBillConfirmationDataProvider
import com.lornedor.dbs.app.custom.billpayment.entities.BillPaymentActions
import com.lornedor.dbs.app.custom.billpayment.entities.Biller
import com.lornedor.dbs.app.custom.billpayment.entities.InvoiceDetails
import com.lornedor.dbs.app.custom.billpayment.entities.LIBAccountData
import com.lornedor.dbs.app.custom.utils.downloadPdf
import com.lornedor.dbs.app.custom.utils.receiptUrl
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.extensibility.ExternalLowCodeActivity

class PayBillSuccessActivity : ExternalLowCodeActivity(LowCodeController.PACKAGE.BANKING) {

    /**
     * These fields are filled in onCreate before loadData reads them, and stay null when the
     * intent carries no extras.
     */
    private var biller: Biller? = null
    private var libAccount: LIBAccountData? = null
    private var invoice: InvoiceDetails? = null

    // Stored referenceNo from intent extras - needed for share/download
    private var referenceNo: String? = null

    private fun loadData() {
        // The currency falls back to "ETB" when the invoice or its currency code is missing, and a
        // null formatting result becomes an empty string.
        val amount: String = Amount.Builder()
            .setAmountFromText(invoice?.invoiceAmount.toString())
            .setCurrency(invoice?.currencyAlphaCode ?: "ETB")
            .build()
            .formatAmount(true) ?: ""

        val accountNumber: String = invoice?.customerName ?: ""
        // The map keys are placeholder names in the layout resource, so renaming a key here or in
        // the resource breaks that field.
        renderScreenFromResource(R.raw.bill_payment_success_default, PayBillConfirmationDataProvider(
            biller, { identifier: String -> action(identifier) }, null,
            mapOf(
                "payment.amount" to amount, "payment.account_number" to accountNumber,
                "biller.name" to LocalizationUtils.getLocalizedString(
                    LowCodeController.PACKAGE.BANKING,
                    biller?.providerName ?: biller?.name ?: "-"
                )
            )
        ))
    }

    fun action(identifier: String) {
        // Identifiers that map to neither handled action fall through to the empty else branch and
        // do nothing.
        when (BillPaymentActions.fromTypeName(identifier)) {
            BillPaymentActions.BILL_PAYMENTS_OVERVIEW -> {
                // NEW_TASK together with CLEAR_TASK discards the current task stack, so Back
                // cannot return to the finished payment flow.
                startActivity(
                    RoutingActionIntent.buildIntentForAction(this, RoutingActionIntent.ACTION.HOME_SCREEN)
                        ?.apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }
                )
            }
            BillPaymentActions.SHARE -> {
                // The receipt URL is built from the stored referenceNo, and the completion
                // callback is empty.
                downloadPdf(
                    this,
                    receiptUrl(referenceNo),
                    "Receipt.pdf"
                ) {}
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideAppBar()

        if (intent.extras != null) {
            // API 33 and above use the typed getParcelableExtra overload; older versions fall back
            // to the untyped call.
            biller = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("biller", Biller::class.java)
            } else intent.getParcelableExtra("biller")
            invoice = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("invoice", InvoiceDetails::class.java)
            } else intent.getParcelableExtra("invoice")
            libAccount = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("account", LIBAccountData::class.java)
            } else intent.getParcelableExtra("account")
            referenceNo = intent.getStringExtra("referenceNo")
        }

        loadData()
    }
}
