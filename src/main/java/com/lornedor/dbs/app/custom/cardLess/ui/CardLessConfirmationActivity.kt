/*
 * Shows the confirmation step of a cardless withdrawal. It reads the chosen account (as JSON) and
 * the amount from the launching intent, shows them read-only, and on confirm passes them with the
 * confirmable manager to the view model's confirmPayment. Results arrive two ways: base-class
 * callbacks send errors to the banking error handlers and success to the view model's
 * flowCompleted, while the observed responseData opens the success screen on a completed state or
 * shows an error on a failed one. The views are looked up lazily, so they are only valid once
 * onCreate has set the content view.
 */
package com.lornedor.dbs.app.custom.cardLess.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import com.anbesabank.anbesaplus.R
import com.google.gson.Gson
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.components.atoms.SBSButton
import com.lornedor.components.atoms.SBSHeader
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.molecules.SBSTextField
import com.lornedor.components.theme.HeaderConfig
import com.lornedor.dbs.app.custom.cardLess.viewmodel.CardLessConfirmationViewModel
import com.lornedor.dbs.app.custom.cardLess.viewmodel.CardLessPaymentListener
import com.lornedor.dbs.app.utils.applyDecimalFilter
import com.lornedor.dbs.app.utils.getLocalizedString
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.confirmableoperations.ConfirmableActionActivity
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableActionViewModel
import com.lornedor.foundation.confirmableoperations.ConfirmableExeption
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.lowcode.controller.LowCodeController
import java.util.Locale

class CardLessConfirmationActivity : ConfirmableActionActivity<CardLessConfirmationViewModel>(),
    CardLessPaymentListener {

    /**
     * Set in onCreate from ViewModelProvider and used to submit the payment, while results are
     * read from the base class's confirmableViewModel.
     */
    private lateinit var viewmodel: CardLessConfirmationViewModel

    private val headerView by lazy { findViewById<SBSHeader>(R.id.toolbar) }
    private val confirmButton by lazy { findViewById<SBSButton>(R.id.btnConfirm) }

    private val fromTextView by lazy { findViewById<SBSTextView>(R.id.tvFromText) }
    private val fromAccountNameView by lazy { findViewById<SBSTextView>(R.id.tvFromAccountName) }
    private val fromAccountNumberView by lazy { findViewById<SBSTextView>(R.id.tvFromAccountNumber) }
    private val fromAccountBalanceView by lazy { findViewById<SBSTextView>(R.id.tvFromAccountBalance) }

    private val amountField by lazy { findViewById<SBSTextField>(R.id.etAmountField) }
    private val progressIndicator by lazy { findViewById<RelativeLayout>(R.id.progress_indicator) }

    private val fromAccountRightIcon by lazy { findViewById<SBSImageView>(R.id.ivFromAccountRight) }

    /**
     * Parsed lazily from the JSON extra; if the extra is absent Gson yields null, so
     * populateFromAccount fills nothing and submitConfirmation sends an empty account number.
     */
    private val selectedAccount by lazy {
        Gson().fromJson(
            intent.getStringExtra("key_selected_account"),
            Account::class.java
        )
    }
    /**
     * The extra has ".00" appended, so "500" becomes "500.00"; this same string is both shown and
     * sent.
     */
    private val amount by lazy {
        intent.getStringExtra("key_amount") + ".00"

    }

    override fun onConfirmableException(exception: ConfirmableExeption?) {
        handleConfirmableError(exception)
    }

    override fun onError(error: Throwable?) {
        handleError(error as? SBSFoundationException, LowCodeController.PACKAGE.BANKING)
    }

    /**
     * No cause is available here, so a bare Throwable goes through the banking error handler.
     */
    override fun onRequestFailed() {
        getErrorHandler(LowCodeController.PACKAGE.BANKING).invoke(Throwable())
    }

    /**
     * Forwards only when the base view model is this card-less type; otherwise the success
     * response is dropped.
     */
    override fun onConfirmableSuccess(confirmableResponse: ConfirmableResponse?) {
        (confirmableViewModel as? CardLessConfirmationViewModel)?.flowCompleted(confirmableResponse)
    }

    override fun getViewModelClass(): Class<CardLessConfirmationViewModel> {
        return CardLessConfirmationViewModel::class.java
    }

    override fun createConfirmableManager(): ConfirmableActionManager {
        // Built with this activity as the callback target, so the onConfirmable* and onError
        // overrides above receive its results.
        return ConfirmableActionManager(confirmableViewModel, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_card_less_confirmation)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            applyWindowInsets(v, insets)
        }

        // The listener is assigned before the confirm button exists, so it is in place before any
        // confirmPayment call.
        viewmodel = ViewModelProvider(this)[CardLessConfirmationViewModel::class.java]
        viewmodel.paymentListener = this

        setupScreenHeader()
        populateFromAccount()
        setupConfirmButton()
        populateAmountField()
        observeConfirmation()
    }

    /**
     * Edge-to-edge draws under the system bars, so the root is padded by their insets; the insets
     * are returned unconsumed for child views.
     */
    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        return insets
    }

    private fun setupScreenHeader() {
        headerView.apply {
            setTitleText(getLocalizedString("card_less_conf_header_key", LowCodeController.PACKAGE.BANKING))
            setNavigationIconByString("outline_arrow_back_24")
            HeaderConfig.textColor?.let { setSBSTitleColor(it) }
            HeaderConfig.backgroundColor?.let { updateToolbarBackground(it, SBSHeader.HeaderStyle.NORMAL) }
            setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        }
    }

    private fun populateFromAccount() {
        // The account cannot be changed on this screen, so the selection chevron is hidden.
        fromAccountRightIcon.visibility = View.GONE
        fromTextView.text = getLocalizedString("card_less_withdrawal_from_account_key", LowCodeController.PACKAGE.BANKING)
        selectedAccount?.let {
            fromAccountNameView.text = it.customerProductName
            fromAccountNumberView.text = it.accountNo
            fromAccountBalanceView.text = it.balanceAvailable.formatWithSymbol()
        }
    }

    private fun setupConfirmButton() {
        confirmButton.apply {
            text =
                getLocalizedString("card_less_conf_confirm_button_key", LowCodeController.PACKAGE.BANKING)
            setOnClickListener {
                submitConfirmation()
            }
        }
    }

    private fun populateAmountField() {
        amountField.apply {
            setTextLabel(
                getLocalizedString(
                    "card_less_withdrawal_amount_key",
                    LowCodeController.PACKAGE.BANKING
                ) + " (ETB)"
            )
            // The amount comes fixed from the intent, so the field is disabled and only displays
            // it.
            textEditText.isEnabled = false
            textEditText.applyDecimalFilter()
            textEditText.setText(amount)
        }
    }

    private fun observeConfirmation() {
        registerPushReceiver()
        (confirmableViewModel as? CardLessConfirmationViewModel)?.let { vm ->
            progressIndicator.visibility = View.GONE
            vm.responseData.observe(this@CardLessConfirmationActivity) { response ->
                val state = response?.data?.attributes?.state
                // The constants are lowercased with Locale.ROOT, so only the exact states
                // "completed" and "failed" match; an uppercase or null state falls to the logging
                // branch.
                when (state) {
                    "COMPLETED".lowercase(Locale.ROOT) -> navigateToSuccess(response)
                    "FAILED".lowercase(Locale.ROOT) -> {
                        progressIndicator.visibility = View.GONE
                        val errorMessage =
                            vm.buildErrorModel(response.data?.attributes?.failureReason)
                        showError(errorMessage)
                    }
                    else -> {
                        Log.d("${this::class.java.simpleName}", "Confirmable state is: $state")
                    }
                }
            }
        }
    }

    private fun submitConfirmation() {
        progressIndicator.visibility = View.VISIBLE
        // Missing values fall back to empty strings, so the request is still sent when no account
        // was passed or the auth claims have no "sub" entry.
        val accountNo = selectedAccount?.accountNo ?: ""
        val amountValue = amount
        val cifNo = SBSFoundation.getAuth().getClaims()?.getString("sub") ?: ""
        viewmodel.confirmPayment(
            lifecycleOwner = this,
            accountNumber = accountNo,
            amount = amountValue,
            dbsUserId = cifNo,
            schema = "Cardless",
            manager = confirmableManager
        )
    }

    /**
     * The confirmation screen is finished after starting the success screen, so Back does not
     * return to it.
     */
    private fun navigateToSuccess(confirmableResponse: ConfirmableResponse) {
        Log.d("Confirmable", confirmableResponse.toString())
        startActivity(
            Intent(
                this,
                CardLessSuccessActivity::class.java
            )
        )
        finish()
    }

    companion object
}
