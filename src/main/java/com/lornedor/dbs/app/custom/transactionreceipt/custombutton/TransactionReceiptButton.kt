/*
 * Builds a full-width vertical container for a receipt screen that shows one button only when the
 * current payment is not excluded by remote config. The constructor parses the element's JSON
 * props into TransactionButtonProps, and createView and the click handler both read them.
 * createView works out a payment id from the screen details. When the container attaches to a
 * window, it launches a main-thread coroutine that suspends on fetchExcludedPayments. If the
 * payment is not excluded, a styled SBSButton is added; otherwise the container is hidden. A click
 * hands the configured action to the application's action provider.
 */
package com.lornedor.dbs.app.custom.transactionreceipt.custombutton

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.common.reflect.TypeToken
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.google.gson.Gson
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionHubViewModel
import com.lornedor.components.atoms.SBSButton
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class TransactionReceiptButton(
    dto: SBSDesignElementDTO,
    private val context: Context,
    private val screenDataProvider: ViewModelFactory.ScreenDataProvider,
) : SBSDesignElementModel {
    private val buttonProps: TransactionButtonProps = Gson().fromJson(dto.props, TransactionButtonProps::class.java)

    override fun createView(): View {
        // The screen data provider must be a ScreenDetailsProvider; for any other type the safe
        // cast gives null and the !! throws.
        val dataProvider = (screenDataProvider as? ScreenDetailsProvider)!!
        dataProvider.details.let { details ->
            for ((key, value) in details.entries) {
                Log.d("screenDataProvider", "createView: Key: $key, Value: $value")
            }
        }
        val viewModel = dataProvider.details["transaction"] as? TransactionHubViewModel
        // The payment reference from the screen data takes precedence over the transaction's own id
        val transactionId = (dataProvider.details["payment.reference_id"] as? String) ?: viewModel?.details?.paymentInformationId ?: ""

        val container =
            LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL

                layoutParams =
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    ).apply {
                        // Converts 16 dp to pixels, so a display density of 2.0 gives a 32 px
                        // bottom margin.
                        bottomMargin = (16 * context.resources.displayMetrics.density).toInt()
                    }

                gravity = Gravity.CENTER
            }


        // The id is blank only when neither the screen details nor the view model supply a
        // reference; the container is then hidden and no remote config check happens.
        if (!transactionId.isNullOrBlank()) {
            container.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // Holds the running check so that detaching from the window can cancel it.
            private var job: Job? = null

            override fun onViewDetachedFromWindow(v: View) {
                job?.cancel()
            }

            override fun onViewAttachedToWindow(v: View) {
            // Re-attaching after a button was added, or after the payment was found excluded, must
            // not fetch again or add a second button.
            if (container.childCount > 0 || container.visibility == View.GONE) return
            job = CoroutineScope(Dispatchers.Main).launch {
                val isExcluded = fetchExcludedPayments(transactionId)

                if (!isExcluded) {
                    val button =
                        SBSButton(context, null).apply {
                            setOnClickListener { onButtonClick(it) }
                            setButtonStyle(SBSButton.ButtonStyle.fromKey(buttonProps.variant) ?: SBSButton.ButtonStyle.PRIMARY)
                            val label = getLocalizedText()
                            text = label
                            setButtonSize(SBSButton.ButtonSize.fromKey(buttonProps.size) ?: SBSButton.ButtonSize.DEFAULT)
                            layoutParams =
                                LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                )
                            // Uses the localized label as the accessibility identifier, so that
                            // identifier changes with the display language.
                            setAccessibilityIdentifier(label)
                        }
                    container.addView(button)
                } else {
                    container.visibility = View.GONE
                }
            }
            }
            })
        } else {
            container.visibility = View.GONE
        }

        return container
    }

    // True when the payment is listed in the remote config exclusion list; false on any failure
    private suspend fun fetchExcludedPayments(paymentId: String): Boolean = suspendCancellableCoroutine { continuation ->
        val remoteConfig = Firebase.remoteConfig

        // The completion listener resumes the suspended caller exactly once on each path, and
        // every failure path resolves to not excluded.
        remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val jsonString = remoteConfig.getString("payment_receipt_excluded_payments")

                try {
                    val type = object : TypeToken<List<String>>() {}.type
                    // The remote value is expected to be a JSON array of payment id strings. Any
                    // exception while parsing it or checking membership reaches the catch below.
                    val excludedPayments: List<String> = Gson().fromJson(jsonString, type)
                    // The payment counts as excluded only when the exact id string appears in the
                    // list.
                    continuation.resume(excludedPayments.contains(paymentId)) { }
                } catch (e: Exception) {
                    Log.e("RemoteConfig", "JSON parsing error", e)
                    continuation.resume(false) { }
                }
            } else {
                Log.e("RemoteConfig", "Fetch failed", task.exception)
                continuation.resume(false) { }
            }
        }
    }

    private fun onButtonClick(view: View) {
        // If the low-code dependencies or their action provider are absent, the click does
        // nothing.
        val dependencies = ApplicationConfiguration.getInstance().lowCodeDependencies ?: return
        val actionProvider = dependencies.actionProvider ?: return
        actionProvider.execute(buttonProps.action, context, screenDataProvider as? ScreenDetailsProvider)
    }

    /**
     * A missing text prop is localized as an empty string rather than skipped.
     */
    fun getLocalizedText(): String = BankingLowcodeHelper.localizeText(buttonProps.text ?: "", null)
}
