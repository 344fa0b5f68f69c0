/*
 * Shows the result screen after one or more payments are submitted, built from a low-code screen
 * definition. onCreate copies the payment, account and status extras from the launching intent
 * into fields. loadContent then picks a screen name and raw resource from those fields, loads the
 * screen, narrows its alert mappings to the payment source and hands it to initUI. initUI wraps
 * the same fields in data providers, builds content and bottom button views through two factories,
 * and routes the button callbacks into handleAction. handleAction navigates, swaps in a fragment
 * or opens the contact flyout.
 */
package com.lornedor.banking.application.banking.transfer.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.dashboard.view.BankingDashboardActivity
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.payees.view.list.exclude.SelectPayeeFragment
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentData
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentStatusResponse
import com.lornedor.banking.core.banking.transfer.controller.PaymentsConfirmationButtonDataProvider
import com.lornedor.banking.core.banking.transfer.controller.PaymentsConfirmationDataProvider
import com.lornedor.banking.core.banking.transfer.controller.PaymentsDataProvider
import com.lornedor.banking.databinding.MainActivityAppbarBinding
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.contactus.ContactUsFlyout
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.DesignElementType
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.launch

class MultiPaymentsConfirmationActivity : MainActivity() {

    private lateinit var binding: MainActivityAppbarBinding
    private var paymentData: PaymentData? = null
    private var paymentId: String? = null
    private var account: Account? = null
    private var expiresIn: String? = null
    private var paymentTransferType: String? = null
    private var referenceId: String? = null
    private var paymentStatus: PaymentStatusResponse? = null
    private var frequency: String? = null
    private var paymentTypeId: String? = null
    private var executionDate: String? = null

    /**
     * Checks cases in priority order: multiple errors beat status, and status beats transfer type.
     * For example, a "Rejected" status with two reason codes gives "multiple_errors", while the
     * same status with one code gives "payment_rejected". A non-pending, non-rejected standing
     * order gives "payment_standing_order_done". Status is lowercased first, so the match ignores
     * case. The first value is also the tracking event name used in onResume.
     */
    private fun resolveStatusContent(): Pair<String, Int> {
        val status = paymentStatus?.status?.lowercase()

        return when {
            hasMultipleErrors() -> "multiple_errors" to R.raw.banking_payment_multiple_errors

            status == "pending" -> "payment_pending" to R.raw.banking_payment_pending

            status == "rejected" -> "payment_rejected" to R.raw.banking_payment_rejected

            paymentTransferType == "generic-scheduled-transfer" ->
                "payment_schedule_transfer_done" to R.raw.banking_payment_scheduled_transfer

            paymentTransferType == "generic-standing-order" ->
                "payment_standing_order_done" to R.raw.banking_payment_standing_order

            else -> "payment_done" to R.raw.banking_payment_done
        }
    }

    /**
     * Handles the callbacks passed to the button provider and also the back press. Action names
     * without a case here fall through to RoutingActionIntent, and nothing happens when that
     * returns no intent.
     */
    private fun handleAction(action: String) {
        when (action) {
            RoutingActionIntent.ACTION.START_PAYMENT.actionName -> {
                // Clears the confirmation views from the blur container and bottom layout so they
                // do not stay visible around the payee selection fragment.
                blurContainer?.removeAllViews()
                bottomLayout?.removeAllViews()
                supportFragmentManager.beginTransaction()
                    .replace(R.id.m, SelectPayeeFragment())
                    .commit()
            }
            RoutingActionIntent.ACTION.PAYMENT_OVERVIEW.actionName,
            "error_ok" -> redirectToPaymentTab()
            "contact_us" -> {
                // The loader shows while the flyout is being opened and is hidden once showFlyout
                // returns; the flyout's callback sends the user to the payment tab.
                setLoadingVisible(true)
                lifecycleScope.launch {
                    ContactUsFlyout.showFlyout(this@MultiPaymentsConfirmationActivity,supportFragmentManager) {
                        redirectToPaymentTab()
                    }
                    setLoadingVisible(false)
                }
            }
            else -> {
                val intent = RoutingActionIntent.getIntent(this, action)
                intent?.let {
                    // For the home screen, NEW_TASK with CLEAR_TASK drops the existing task, so
                    // back from home cannot return to this confirmation.
                    if (action == RoutingActionIntent.ACTION.HOME_SCREEN.actionName)
                        it.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    it.putExtra("key_source", "multi_payment_screen")
                    startActivity(it)
                }
            }
        }
    }

    /**
     * Builds the screen from the loaded definition. With null, no header, content or buttons are
     * drawn; only the loader is hidden.
     */
    private fun initUI(screenContentView: SBSScreenViewDTO?) {
        val source = this@MultiPaymentsConfirmationActivity.intent.getStringExtra("payment_source") ?: ""
        // Chooses the label key and value for the beneficiary row by payment source. An internal
        // payment shows the account product name, or "-" if there is none.
        val beneficiarySite = when {
            source == "internal" -> {
                "accounts.accounts.customer_product_name" to (with(AccountExtensions) { account?.productName }
                    ?: "-")
            }
            this@MultiPaymentsConfirmationActivity.intent.getStringExtra("payment_source")
                ?: "" == "p2p_payment_without_bank_customer" -> {
                "beneficiary.completionDetails.expires_in" to expiresIn.toString()
            }
            else -> {
                Pair(
                    "beneficiary.attributes.account_holder",
                    paymentData?.attributes?.receiverName ?: "-"
                )
            }
        }

        val paymentsDataProvider =
            PaymentsDataProvider(
                paymentData,
                account,
                expiresIn.toString(),
                paymentStatus
            )
        // Maps label keys to display values. A missing amount is formatted as "0". In the else
        // branch beneficiarySite has the same key as the last entry; mapOf keeps the last value,
        // which is the same receiver name anyway.
        val paymentConfirmationDataProvider =
            PaymentsConfirmationDataProvider(paymentsDataProvider, mapOf(
                "payment.amount" to (Amount.Builder()
                    .setAmountFromText(paymentData?.attributes?.amount ?: "0")
                    .setCurrency(paymentData?.attributes?.currency)
                    .build()
                    .formatAmount(true) ?: ""
                        ), beneficiarySite, "beneficiary.attributes.account_holder" to (paymentData?.attributes?.receiverName ?: "-")
            ), paymentId, referenceId, frequency, paymentTypeId, executionDate, paymentStatus?.statusReasonCodes)

        val bankingViewModelFactory = BankingViewModelFactory(this, paymentConfirmationDataProvider)
        // All three callbacks go to handleAction, so the button provider only decides which action
        // name to send.
        val paymentsConfirmationButtonDataProvider =
            PaymentsConfirmationButtonDataProvider(
                ::handleAction,
                ::handleAction,
                ::handleAction, paymentId, referenceId, frequency, paymentTypeId, executionDate, hasMultipleErrors()
            )
        val buttonFactory = BankingViewModelFactory(this, paymentsConfirmationButtonDataProvider)
        // The app bar from the binding is hidden; the header comes from the low-code header model
        // instead.
        binding.appBarLayout.visibility = View.GONE
        header?.let { headerLayout ->
            screenContentView?.header?.let { header ->
                HeaderModel(LowCodeController.PACKAGE.BANKING, headerLayout, headerLayout.context, header).render()
            }
        }
         // Replaces the existing content. In the multiple-errors case, a spacer goes before every
         // content view.
         screenContentView?.contents?.let { contents ->
             blurContainer?.removeAllViews()
             val contentViews = bankingViewModelFactory.createViews(contents)
             contentViews.forEach {view ->
                 if (hasMultipleErrors())
                     addToScreen(createSpace(this))
                 addToScreen(view)}
        }

        screenContentView?.bottomElements?.let { elements ->
            bottomLayout?.removeAllViews()
            val buttonViews = buttonFactory.createViews(elements)
            buttonViews.forEach {
                // When the first bottom element is a sticky button, the bottom layout loses its
                // start and end padding but keeps its top and bottom padding. The check repeats
                // for each button with the same result.
                if (elements.firstOrNull()?.type == DesignElementType.STICKY_BUTTON.typeName) {
                    bottomLayout?.let { layout ->
                        layout.setPaddingRelative(
                            0,
                            layout.paddingTop,
                            0,
                            layout.paddingBottom
                        )
                    }
                }
                addBottomView(it)
                // Every bottom button also adds one spacer to the main screen.
                addToScreen(createSpace(this))
            }
        }
        // Runs whether or not any content was drawn, so the loader started in loadContent is
        // always hidden.
        setLoadingVisible(false)
    }

    /**
     * True only for a rejected status, ignoring case, with more than one reason code; a null code
     * list counts as zero.
     */
    private fun hasMultipleErrors(): Boolean {
        if (paymentStatus?.status?.lowercase() == "rejected" && (paymentStatus?.statusReasonCodes?.size
                ?: 0) > 1
        ) {
            return true
        }
        return false
    }

    /**
     * Runs in the lifecycle's coroutine scope, so it is cancelled with the activity. The loader is
     * turned on before the screen is fetched.
     */
    private fun loadContent(source: String) {
        lifecycle.coroutineScope.launch {
            setLoadingVisible(true)
            val (contentName, errorIcon) = resolveStatusContent()
            BankingLowcodeHelper.loadScreen(
                errorIcon , contentName, this@MultiPaymentsConfirmationActivity
            )?.let { content ->
                // Keep only the alert mappings for this payment source, or all of them if none match
                content.contents?.find { it.type == "full-screen-alert" }
                    ?.let { alertContent ->
                        alertContent.mappings = alertContent.mappings?.filter {
                            // For example, mappings of types "internal" and "sepa" with source
                            // "internal" keep only "internal", while an empty source matches
                            // nothing and keeps both.
                            it.type == source
                        }.orEmpty()
                            .ifEmpty { alertContent.mappings }
                    }
                initUI(content)
            } ?: run {
                // initUI still runs when loading fails, so the loader does not stay on.
                initUI(null)
            }

        }
    }

    /**
     * Opens the dashboard tagged with this screen as the source; this activity is not finished
     * here.
     */
    private fun redirectToPaymentTab() {
        val intent = BankingDashboardActivity.createIntent(this)
        intent.putExtra("key_source", "multi_payment_screen")
        startActivity(intent)
    }

    /**
     * The extras must be read before loadContent, because resolveStatusContent and initUI read
     * these fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this@MultiPaymentsConfirmationActivity.intent.extras?.let {
            paymentData = it.getSerializable("KEY_PAYMENT") as PaymentData?
            paymentId = it.getString("key_payment_id")
            // Uses a safe cast, so an extra of another type leaves account null instead of
            // throwing.
            account = it.getSerializable("key_account_to") as? Account
            expiresIn = it.getString("KEY_EXPIRES_IN")
            paymentTransferType = it.getString("key_payment_transfer_type")
            referenceId = it.getString("REFERENCE_ID")
            paymentStatus = it.getSerializable("KEY_PAYMENT_STATUS") as? PaymentStatusResponse
            frequency = it.getString("key_frequency")
            paymentTypeId = it.getString("key_payment_type_id")
            executionDate = it.getString("key_execution_date")
        }
        // The app bar stays only when there is more than one reason code; zero or one hides it.
        if ((paymentStatus?.statusReasonCodes?.size ?: 0) <= 1) {
            hideAppBar()
        }
        val source = this@MultiPaymentsConfirmationActivity.intent.getStringExtra("payment_source") ?: ""
        loadContent(source)
        binding = MainActivityAppbarBinding.inflate(layoutInflater)
        // Back is always intercepted and sent through the payment overview action, which opens the
        // dashboard instead of returning to the payment flow.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleAction(RoutingActionIntent.ACTION.PAYMENT_OVERVIEW.actionName)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Sends a tracking event on every resume, named after the resolved screen, for example
        // "payment_pending".
        trackEvent(resolveStatusContent().first)
    }

}
