/*
 * Routes low-code custom action references to screens of the app. getActionTypes exposes the
 * identifiers this provider declares, and execute hands each reference to handleCustomAction.
 * handleCustomAction tries a full web URL first, then case-insensitive substring checks, then
 * exact comparisons, and falls back to a technical error screen. Most branches start an activity
 * at once. The telebirr branch first fetches a remote config value, and it opens the payment
 * details screen only from that fetch's callback.
 */
package com.lornedor.dbs.app.custom

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.util.Patterns
import android.widget.Toast
import com.anbesabank.anbesaplus.R
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.dbs.app.custom.billpayment.view.PayNewBillActivity
import com.lornedor.dbs.app.custom.cardLess.ui.CardLessWithdrawalActivity
import com.lornedor.dbs.app.custom.demoui.DemoActivity
import com.lornedor.dbs.app.custom.qrcode.generator.ui.QRCodeDisplayActivity
import com.lornedor.dbs.app.custom.qrcode.scanner.ui.QRCodeScanActivity
import com.lornedor.dbs.app.custom.submenu.HomeSubMenuActivity
import com.lornedor.dbs.app.custom.transactionreceipt.controller.TransactionReceiptController
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.webview.view.SBSWebViewActivity
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.custom.extensibility.CustomActionProvider
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider

class SBankCustomActionProvider : CustomActionProvider {

    /**
     * Most of these identifiers are matched by substring in handleCustomAction, so a reference
     * only has to contain one of them; for example, "open-loan-offers" reaches the loan branch.
     */
    private val actionIdentifiers = arrayOf(

        "custom_screen", "extra-data", "bill-payment", "custom_action_qr_code",
        "custom_action_qr_scan", "cash-out-atm", "telebirr", "transfer-quick-link", "school-fee",
        "ethiopian-airlines", "airtime", "loan", "qr-code", "m-pesa", "share-transaction-receipt", "alegnta"
    )

    override fun getActionTypes(): Array<String> {
        return actionIdentifiers
    }

    override fun execute(
        reference: String,
        context: Context,
        screenDataProvider: ScreenDetailsProvider?,
        webViewTitle: String?
    ) {
        handleCustomAction(reference, context, screenDataProvider, webViewTitle)
    }

    private fun handleCustomAction(
        actionIdentifier: String,
        context: Context,
        screenDetailsProvider: ScreenDetailsProvider?,
        webViewTitle: String?
    ) {
        Log.d("identifier", "customActionHandler: $actionIdentifier")
        // Branches are tried top to bottom and the first match wins, so their order settles
        // overlaps. A reference that is a full web URL opens the web view even if it also contains
        // "loan". The substring checks ignore case, but telebirr, share-transaction-receipt and
        // alegnta need an exact, case-sensitive match.
        when {
            // matches() needs the whole reference to be a URL, so text with a URL inside it falls
            // through to the later branches.
            Patterns.WEB_URL.matcher(actionIdentifier).matches() -> {
                val intent = Intent(context, SBSWebViewActivity::class.java)
                // The web view data holds the banking package, the given title (or an empty title
                // when it is null) and the reference itself as the address to load.
                intent.putExtra(
                    SBSWebViewActivity.getWebDataKey(), SBSWebViewActivity.SBSWebViewData(
                        LowCodeController.PACKAGE.BANKING,
                        webViewTitle ?: "",
                        actionIdentifier,
                        null
                    )
                )
                context.startActivity(intent)
            }

            actionIdentifier.contains("custom_screen", ignoreCase = true) -> openDemo(context)

            actionIdentifier.contains("extra-data", ignoreCase = true) -> {
                if (screenDetailsProvider != null) {
                    // Shows the screen details on one line; for example, details from=A and
                    // amount=5 appear as "{from=A, amount=5}".
                    Toast.makeText(
                        context, screenDetailsProvider.details.entries.joinToString(
                            ", ", "{", "}"
                        ) { "${it.key}=${it.value}" }, Toast.LENGTH_LONG
                    ).show()
                } else {
                    Toast.makeText(context, "No contextual data available", Toast.LENGTH_LONG)
                        .show()
                }
            }

            actionIdentifier.contains("bill-payment", ignoreCase = true) -> {
                context.startActivity(Intent(context, PayNewBillActivity::class.java))
            }

            actionIdentifier.contains("transfer-quick-link", ignoreCase = true) -> {
                val i = RoutingActionIntent.buildIntentForAction(
                    context,
                    RoutingActionIntent.ACTION.PAYMENT_OVERVIEW
                )
                // The builder can return null, and then the tap does nothing.
                if (i != null) context.startActivity(i)
            }

            actionIdentifier.contains("school-fee", ignoreCase = true) -> {
                // Looks up a fixed biller name in the loaded biller list and opens its pay screen
                // directly.
                startBillPaymentForBiller(context, "bill_payment_dandii_boru_school_fees")
            }

            actionIdentifier.contains("ethiopian-airlines", ignoreCase = true) -> {
                startBillPaymentForBiller(context, "bill_payment_ethiopian_airlines_ticket")
            }

            actionIdentifier.contains("custom_action_qr_code", ignoreCase = true) -> {
                val intentQRCodeDisplay = Intent(
                    context, QRCodeDisplayActivity::class.java
                )
                // Details are attached only when present and non-empty. They are copied into a
                // HashMap so they can travel as a Serializable extra; otherwise the display screen
                // starts without account_from.
                if (screenDetailsProvider != null && screenDetailsProvider.details.isNotEmpty()) {
                    intentQRCodeDisplay.putExtra(
                        "account_from",
                        HashMap(screenDetailsProvider.details)
                    )
                }
                context.startActivity(intentQRCodeDisplay)
            }

            actionIdentifier.contains("custom_action_qr_scan", ignoreCase = true) -> {
                context.startActivity(Intent(context, QRCodeScanActivity::class.java))
            }

            actionIdentifier.contains("cash-out-atm", ignoreCase = true) -> {
                context.startActivity(Intent(context, CardLessWithdrawalActivity::class.java))
            }

            actionIdentifier.contains("airtime", ignoreCase = true) -> {
                val nextIntent = Intent(context, HomeSubMenuActivity::class.java)
                // The sub-menu screen receives a raw resource id under screenJson, not JSON text.
                // The airtime, m-pesa, loan and qr-code branches differ only in this id.
                nextIntent.putExtra("screenJson", R.raw.airtime_menu_default)
                context.startActivity(nextIntent)
            }

            actionIdentifier.contains("m-pesa", ignoreCase = true) -> {
                val nextIntent = Intent(context, HomeSubMenuActivity::class.java)
                nextIntent.putExtra("screenJson", R.raw.m_pesa_menu_default)
                context.startActivity(nextIntent)
            }

            actionIdentifier.contains("loan", ignoreCase = true) -> {
                val nextIntent = Intent(context, HomeSubMenuActivity::class.java)
                nextIntent.putExtra("screenJson", R.raw.loan_menu_default)
                context.startActivity(nextIntent)
            }

            actionIdentifier.contains("qr-code", ignoreCase = true) -> {
                val nextIntent = Intent(context, HomeSubMenuActivity::class.java)
                nextIntent.putExtra("screenJson", R.raw.qr_menu_default)
                context.startActivity(nextIntent)
            }

            // Exact match, so "Telebirr" or "pay-telebirr" does not reach this branch and ends on
            // the error screen.
            actionIdentifier == "telebirr" -> {
                openPaymentTypeDetails(
                    context,
                    "paymentTypeIdTelebirr"
                )
            }

            actionIdentifier == "share-transaction-receipt" -> {
                showTransactionReceipt(screenDetailsProvider, context)
            }

            actionIdentifier == "alegnta" -> {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://services.samplelender.example/alegnta-loan")
                context.startActivity(intent)
            }

            else -> {
                // Any reference that nothing above matches lands here. That includes a declared
                // exact-match identifier written in another case. The error screen is built from a
                // raw resource paired with a string key.
                context.startActivity(
                    Intent(context, SBSErrorActivity::class.java).putExtra(
                        "error_data",
                        SBSErrorActivity.SBSErrorModel(
                            R.raw.error_technical_unavailable_default to "error_technical_unavailable"
                        )
                    )
                )
            }
        }
    }

    /**
     * Fetches the payment type id stored under the given remote config key. The screen opens
     * later, from the callback, not before this method returns.
     */
    private fun openPaymentTypeDetails(context: Context, paymentTypeIdKey: String) {
        SBSFoundation.remoteConfigManager.fetch(paymentTypeIdKey, true) { result ->
            handlePaymentTypeResult(context, result)
        }
    }

    private fun handlePaymentTypeResult(context: Context, result: Result<Any>) {
        when (result) {
            is Result.Success<*> -> {
                // On success, the fetched value is used as the payment type id and attached to the
                // payment details intent. If that intent cannot be built, nothing is shown.
                val paymentTypeId = result.data as String
                val intent = RoutingActionIntent.buildIntentForAction(
                    context,
                    RoutingActionIntent.ACTION.PAYMENT_DETAILS
                )
                intent?.let {
                    it.putExtra(
                        "key_payment_type_id_without_beneficiary",
                        paymentTypeId
                    )
                    context.startActivity(it)
                }
            }

            is Result.Error -> {
                // A failed fetch is only logged, so the user gets no feedback.
                Log.e("SBankCustomActionProvider", "Error fetching payment type ID: ${result.exception}")
            }

        }
    }

    private fun showTransactionReceipt(screenDetailsProvider: ScreenDetailsProvider?, context: Context) {
        // Without screen details there is nothing to build a receipt from, so the call does
        // nothing.
        screenDetailsProvider?.let { TransactionReceiptController(context, it).showReceipt() }
    }

    private fun openDemo(context: Context) {
        context.startActivity(Intent(context, DemoActivity::class.java))
    }
}
