/*
 * Shows the confirmation screen for invoices received from PayBillActivity, then sends a confirmed
 * payment on to PayBill2FAActivity. The reference number, biller and invoices are read from the
 * intent, and the biller's confirmationScreenJson chooses the layout. On CONFIRM, the account and
 * invoice selected in the "from_to" field are read, and an entered amount, if any, replaces the
 * invoice amount. The amount is checked against the account's available balance before everything
 * is forwarded.
 */
package com.lornedor.dbs.app.custom.billpayment.view

import android.os.Build
import android.os.Bundle
import com.anbesabank.anbesaplus.R
import com.lornedor.dbs.app.custom.billpayment.controller.PayBillConfirmationDataProvider
import com.lornedor.dbs.app.custom.billpayment.entities.BillPaymentActions
import com.lornedor.dbs.app.custom.billpayment.entities.Biller
import com.lornedor.dbs.app.custom.billpayment.entities.InvoiceDetails
import com.lornedor.dbs.app.custom.billpayment.entities.LIBAccountData
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.extensibility.ExternalLowCodeActivity

class PayBillConfirmationActivity : ExternalLowCodeActivity(LowCodeController.PACKAGE.BANKING) {
    private var referenceNo: String? = null
    private var biller: Biller? = null
    private var invoices: ArrayList<InvoiceDetails>? = null
    private lateinit var dataProvider: PayBillConfirmationDataProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the intent has no extras, all three fields stay null and the screen is still
        // rendered with them.
        intent.extras?.let { bundle ->
            referenceNo = bundle.getString("referenceNo")
            biller = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("biller", Biller::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra("biller")
            }
            invoices = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableArrayListExtra("invoices", InvoiceDetails::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableArrayListExtra("invoices")
            }
        }

        loadScreen()
    }

    private fun loadScreen() {
        // dataProvider is assigned before rendering so that action() can use it as soon as the
        // screen raises an action.
        dataProvider = PayBillConfirmationDataProvider(biller, { identifier -> action(identifier) }, invoices)
        val layoutRes = getLayoutResId()
        renderScreenFromResource(layoutRes, dataProvider)
    }

    private fun getLayoutResId(): Int {
        // A null biller, or an unrecognised name, uses the default confirmation layout.
        return when (biller?.confirmationScreenJson) {
            "bill_payment_topup_confirmation_default" -> R.raw.bill_payment_topup_confirmation_default
            "bill_payment_awach_confirmation_default" -> R.raw.bill_payment_awach_confirmation_default
            else -> R.raw.bill_payment_confirmation_default
        }
    }

    fun action(identifier: String) {
        when (BillPaymentActions.fromTypeName(identifier)) {
            BillPaymentActions.CONFIRM -> {
                // "from_to" must hold a Pair of account and invoice; a missing pair or a null
                // element ends the action silently.
                val paymentValues = dataProvider.getFormFieldValue("from_to") as? Pair<*, *> ?: return
                val account = paymentValues.first as LIBAccountData? ?: return
                val invoice = paymentValues.second as InvoiceDetails? ?: return

                val data = dataProvider.collectFormValues(true) ?: return
                // The entered amount is written onto the invoice object itself. For example,
                // "150.5" becomes 150.5, while "abc" becomes null, and the action then stops at
                // the next check.
                if (data.has("amount")) {
                    invoice.invoiceAmount = data["amount"].toString().toDoubleOrNull()
                }

                val amount = invoice.invoiceAmount ?: return
                val reason = data.optString("reason")

                // An amount equal to the balance is allowed. For example, 200 against an available
                // 150 shows the toast and stops.
                if (amount > account.availableAmount.value) {
                    android.widget.Toast.makeText(
                        this,
                        LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.BANKING, "not_enough_balance"),
                        android.widget.Toast.LENGTH_LONG
                    ).show()
                    return
                }
                // The reference number from PayBillActivity goes on unchanged, together with the
                // chosen account, the final amount and the updated invoice.
                val intent = android.content.Intent(this, PayBill2FAActivity::class.java)
                intent.putExtra("biller", biller)
                intent.putExtra("account", account)
                intent.putExtra("referenceNo", referenceNo)
                intent.putExtra("reason", reason)
                intent.putExtra("amount", amount)
                intent.putExtra("invoice", invoice)
                startActivity(intent)
            }
            else -> {}
        }
    }
}
