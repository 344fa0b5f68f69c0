/*
 * Renders a low-code banking sub-menu screen chosen by an int extra and routes taps on its items.
 * SubMenuDataProvider hands each tapped element to navigate, which dispatches on the element's
 * identifier. The targets are bill payment, a payment-details screen whose payment type comes from
 * remote config, an external URL read from Firebase Remote Config, a toast, or the QR screens.
 * Only the URL path shows the progress bar; it is hidden again on failure, on empty URL, and in
 * onPause or onStop.
 */
package com.lornedor.dbs.app.custom.submenu

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.remoteConfig
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.dbs.app.custom.startBillPaymentForBiller
import com.lornedor.dbs.app.custom.qrcode.generator.ui.QRCodeDisplayActivity
import com.lornedor.dbs.app.custom.qrcode.scanner.ui.QRCodeScanActivity
import com.lornedor.dbs.app.utils.ProgressBarHandler
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.extensibility.ExternalLowCodeActivity

internal class HomeSubMenuActivity : ExternalLowCodeActivity(LowCodeController.PACKAGE.BANKING) {

    private var progressBarHandler: ProgressBarHandler? = null
    /**
     * Resolved once on first use. Missing extras or a missing key both give 0.
     */
    private val screenTypeLazy: Int by lazy {
        intent.extras?.getInt("screenJson") ?: 0
    }

    private fun getScreenType(): Int = screenTypeLazy

    /**
     * Identifiers not listed below are ignored, so tapping them does nothing.
     */
    private fun navigate(menu: SBSNavigationElementDTO) {
        when (menu.identifier) {
            "ethio_telecom_menu" -> {
                startBillPaymentForBiller(this,"bill_payment_airtime_ethio_telecom")
            }

            "safaricom_menu" -> {
                startBillPaymentForBiller(this,"bill_payment_airtime_safaricom")
            }

            "m_pesa_transfer_menu" -> {
                // Each argument is the remote config key that holds the payment type ID, not the
                // ID itself.
                fetchPaymentType("paymentTypeIdMPesaWalletTransfer")
            }

            "m_pesa_trust_menu" -> {
                fetchPaymentType("paymentTypeIdMPesaTrustTransfer")
            }

            "alegnta_menu" -> {
                // Shown before the async fetch. When the browser opens, the activity pauses, and
                // onPause hides it.
                progressBarHandler?.setLoadingVisible(true)
                fetchRemoteUrl("alegnta_loan_url")
            }

            "my_loan_menu" -> {
                showToast(LowCodeController.PACKAGE.BANKING, "Coming soon")
            }

            "scan_qr_menu" -> {
                startActivity(Intent(this, QRCodeScanActivity::class.java))
            }

            "generate_qr_menu" -> {
                startActivity(Intent(this, QRCodeDisplayActivity::class.java))
            }

            else -> {
                // ignore
            }
        }
    }

    /**
     * A null or empty URL shows an error toast and hides the loader. Otherwise the loader stays
     * until onPause after the view intent starts.
     */
    private fun openUrl(url: String?) {
        if (!url.isNullOrEmpty()) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } else {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
            progressBarHandler?.setLoadingVisible(false)
        }
    }

    private fun fetchPaymentType(paymentTypeIdKey: String) {
        // The boolean is passed straight to the foundation remote config manager.
        SBSFoundation.remoteConfigManager.fetch(paymentTypeIdKey, true) { it ->
            when (it) {
                is Result.Success -> {
                    // The fetched value is cast to String and becomes the PAYMENT_DETAILS extra.
                    val paymentType: String = it.data as String
                    val intent =
                        RoutingActionIntent.buildIntentForAction(
                            this,
                            RoutingActionIntent.ACTION.PAYMENT_DETAILS
                        )?.apply {
                            putExtra("key_payment_type_id_without_beneficiary", paymentType)
                        }
                    // No intent is built when the action cannot be resolved, and then nothing
                    // happens.
                    if (intent != null) {
                        startActivity(intent)
                    }
                }

                is Result.Error -> {
                    // Errors are only logged; the user gets no feedback.
                    Log.e("HomeSubMenuActivity", "Error fetching payment type ID: ${it.exception}")
                }
            }
        }
    }

    private fun fetchRemoteUrl(key: String) {
        val remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig

        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Reads from the just-activated values, and openUrl decides whether the result
                    // is usable.
                    val url = remoteConfig.getString(key)
                    openUrl(url)
                } else {
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
                }
            }.addOnFailureListener {
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
                progressBarHandler?.setLoadingVisible(false)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before rendering so that navigate can use it as soon as items are tapped.
        progressBarHandler = ProgressBarHandler(this)
        renderScreenFromResource(
            getScreenType(),
            SubMenuDataProvider(::navigate)
        )
    }

    /**
     * Clears the loader when leaving the screen.
     */
    override fun onPause() {
        super.onPause()
        progressBarHandler?.setLoadingVisible(false)
    }

    override fun onStop() {
        super.onStop()
        progressBarHandler?.setLoadingVisible(false)
    }

    companion object
}
