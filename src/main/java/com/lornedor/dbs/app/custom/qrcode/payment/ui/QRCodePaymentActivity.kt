/*
 * Takes the amount and remark for a payment to a merchant read from a scanned QR code, then sends
 * a prepared payment model to the confirmation screen. onCreate parses the scanner result from the
 * intent and sets up the views. It then starts two loads that run on their own: a remote config
 * fetch that gives the payment type id and payee bank id for the merchant's BIC, and the user's
 * accounts through the view model. Pressing pay checks the amount against the selected account's
 * balance and asks the view model for payment details. The observer of the result LiveData then
 * builds the confirmation input. Both loads and the payment request share one progress overlay,
 * and each path shows or hides it separately.
 */
package com.lornedor.dbs.app.custom.qrcode.payment.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.RelativeLayout
import androidx.activity.enableEdgeToEdge
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import com.anbesabank.anbesaplus.R
import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.remoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lornedor.banking.application.banking.transfer.view.confirmation.AddPaymentConfirmationActivity
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.BeneficiaryAttributes
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentAttributes
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentData
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentTypesAttributes
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsResponse
import com.lornedor.components.atoms.SBSButton
import com.lornedor.components.atoms.SBSHeader
import com.lornedor.components.atoms.SBSPanel
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.molecules.SBSTextField
import com.lornedor.components.theme.HeaderConfig
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.dbs.app.custom.accountcarousel.toAttributesList
import com.lornedor.dbs.app.custom.qrcode.payment.BICAndPayeeBankId
import com.lornedor.dbs.app.custom.qrcode.payment.api.CreatePaymentAttributes
import com.lornedor.dbs.app.custom.qrcode.payment.viewmodel.QrCodePaymentViewModel
import com.lornedor.dbs.app.custom.qrcode.scanner.api.QRCodeParserResponse
import com.lornedor.dbs.app.utils.applyDecimalFilter
import com.lornedor.dbs.app.utils.getLocalizedString
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.lowcode.controller.LowCodeController
import java.lang.reflect.Type
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * QR Code Payment screen Activity.
 *  - SBSHeader top toolbar
 *  - SBSTextView / SBSTextField / SBSButton for content
 *  - Progress indicator via RelativeLayout overlay
 */
class QRCodePaymentActivity : MainActivity() {

    /**
     * Assigned in onCreate before any load or observer starts. Because it is lateinit, reading it
     * before then throws.
     */
    private lateinit var viewModel: QrCodePaymentViewModel

    // ── Resolved views ────────────────────────────────────────────────────────
    private val parsedData by lazy {
        // Decoded from the "QRCodeResult" JSON extra the first time it is read, which is during
        // setupCustomerInfo in onCreate. Every later read reuses the same object.
        Gson().fromJson(intent.getStringExtra("QRCodeResult"),
            QRCodeParserResponse.ParsedData::class.java)
    }

    /**
     * Each view below is looked up on first access, so none of them may be touched before
     * setContentView runs in onCreate.
     */
    private val toolbar by lazy { findViewById<SBSHeader>(R.id.toolbar) }

    private val customerNameView by lazy { findViewById<SBSTextView>(R.id.tvCustomerName) }

    private val customerAccountView by lazy { findViewById<SBSTextView>(R.id.tvCustomerAccount) }

    private val amountField by lazy { findViewById<SBSTextField>(R.id.etAmountField) }

    private val remarkField by lazy { findViewById<SBSTextField>(R.id.etRemark) }

    private val payButton by lazy { findViewById<SBSButton>(R.id.btnPay) }

    private val cancelPaymentView by lazy { findViewById<SBSTextView>(R.id.tvCancelPayment) }

    /**
     * The footer container; setupFooter finds its child views inside it, not through the activity.
     */
    private val footerLayout by lazy { findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.footer) }

    /**
     * Panel that shows the account to be debited; tapping it opens account selection.
     */
    private val fromPanel by lazy { findViewById<SBSPanel>(R.id.fromPanel) }
    private val fromTextView by lazy { findViewById<SBSTextView>(R.id.tvFromText) }
    private val fromAccountNameView by lazy {
        findViewById<SBSTextView>(R.id.tvFromAccountName)
    }
    private val fromAccountNumberView by lazy {
        findViewById<SBSTextView>(R.id.tvFromAccountNumber)
    }
    private val fromAccountBalanceView by lazy {
        findViewById<SBSTextView>(R.id.tvFromAccountBalance)
    }
    /**
     * Overlay shared by the remote config fetch, the accounts load and the payment request.
     */
    private val progressIndicator by lazy { findViewById<RelativeLayout>(R.id.progress_indicator) }

    /**
     * Both fields are set only when the remote config fetch succeeds. Until then, createPayment
     * returns before sending anything.
     */
    private var paymentTypeId: String? = null
    private var payeeBankId: String? = null

    /**
     * Filled by handleAccountsResult. The remote config callback also checks whether it is
     * non-null to decide whether it may hide the overlay.
     */
    private var accountsList: ArrayList<Account>? = null

    /**
     * The account to debit. selectDefaultAccount chooses it first, and onActivityResult replaces
     * it after the user picks another.
     */
    private var selectedAccount: Account? = null
    // ─────────────────────────────────────────────────────────────────────────
    // Lifecycle
    // ─────────────────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_qrcode_payment)

        // Apply edge-to-edge insets
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            applyWindowInsets(v, insets)
        }

        // Ends the screen before any view setup or loading when ensureNetwork reports false.
        if (!ensureNetwork(LowCodeController.PACKAGE.BANKING)) {
            finish()
            return
        }

        setupScreenHeader()
        setupCustomerInfo(
        )
        setupAmountField()
        setupButtons()
        setupFooter()
        setupFromPanel()
        // Created after the views are set up and before the loads and observers, all of which use
        // it.
        viewModel = ViewModelProvider(this).get(QrCodePaymentViewModel::class.java)
        loadPayeeAndBic()
        observeAccounts()

        // Shown until handleAccountsResult hides it on the first accounts result.
        setProgressVisible(true)
        viewModel.loadAllAccounts()
        observePaymentResource()
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Setup helpers
    // ─────────────────────────────────────────────────────────────────────────

    private fun setupScreenHeader() {
        toolbar.apply {
            setTitleText(getLocalizedString("qr_payment_header_key", LowCodeController.PACKAGE.BANKING))
            setNavigationIconByString("outline_arrow_back_24")

            HeaderConfig.textColor?.let { setSBSTitleColor(it) }
            HeaderConfig.backgroundColor?.let { updateToolbarBackground(it, SBSHeader.HeaderStyle.NORMAL) }

            // The back arrow goes through the back dispatcher, the same path used by the cancel
            // text.
            setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        }
    }

    private fun setupCustomerInfo() {
        // Hide FROM label in account section
        fromTextView.visibility = View.GONE

        // Uses the theme icon color when set, otherwise the textColor resource, for both the
        // merchant name and account lines.
        val cColor = ThemeConfig.iconColor ?: ContextCompat.getColor(this, R.color.textColor)

        customerNameView.apply {
            setTextColor(cColor)
            text = parsedData.getMerchantDisplayName()
        }

        customerAccountView.apply {
            setTextColor(cColor)
            text = "${getLocalizedString(
                "qr_payment_customer_account_key",
                LowCodeController.PACKAGE.BANKING
            )} ${parsedData.merchantAccountNumber}"
        }
    }

    private fun setupAmountField() {
        amountField.apply {
            // The decimal filter is applied only for ETB. Other currencies get only the AMOUNT
            // input type set below.
            if (parsedData.currency.equals("ETB", ignoreCase = true)) {
                textEditText.applyDecimalFilter()
            }
            setTextLabel(getLocalizedString("qr_payment_amount_key", LowCodeController.PACKAGE.BANKING))
            val amount = parsedData.transactionAmount
            // Pre-fills the field when the QR code carries an amount; the user can still edit it.
            if (!amount.isNullOrEmpty()) {
                setText(amount)
            }
            textEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                // Any edit clears an error that validateAndPay set earlier.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    amountField.clearError() }
                override fun afterTextChanged(s: Editable?) {}
            })
            setInputType(SBSTextField.SBSTextFieldInputType.AMOUNT)
        }

        remarkField.apply {
            setTextLabel(getLocalizedString("qr_payment_remark_key", LowCodeController.PACKAGE.BANKING))
            setInputType(SBSTextField.SBSTextFieldInputType.TEXT)
        }
    }

    private fun setupButtons() {
        payButton.apply {
            val label = getLocalizedString("global_continue", LowCodeController.PACKAGE.BANKING)
            text = label
            contentDescription = label
            setOnClickListener { onPayClick() }
        }

        cancelPaymentView.apply {
            text = getLocalizedString("qr_payment_cancel_payment_key", LowCodeController.PACKAGE.BANKING)
            setOnClickListener { onCancelClick() }
        }
    }

    private fun setupFooter() {
        footerLayout.let { footer ->
            footer.findViewById<View>(R.id.viewBottomLine).apply {
                // The primary theme color, or the blue resource when none is set, is shared by the
                // line and the label background.
                setBackgroundColor(ThemeConfig.primaryColor ?: ContextCompat.getColor(context, R.color.blue))
            }

            footer.findViewById<SBSTextView>(R.id.tvAcquiredByBy).apply {
                text = getLocalizedString(
                    "qr_code_footer_accepted_by",
                    LowCodeController.PACKAGE.BANKING
                )
                setSBSTextColor(ContextCompat.getColor(context, R.color.white))
                setBackgroundColor(ThemeConfig.primaryColor ?: ContextCompat.getColor(context, R.color.blue))
            }

            footer.findViewById<SBSTextView>(R.id.tvEmail).text = getLocalizedString(
                "qr_code_footer_email",
                LowCodeController.PACKAGE.BANKING
            )
            footer.findViewById<SBSTextView>(R.id.tvSwiftCode).text = getLocalizedString(
                "qr_code_footer_swift_code",
                LowCodeController.PACKAGE.BANKING
            )
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Actions
    // ─────────────────────────────────────────────────────────────────────────

    private fun onPayClick() {
        validateAndPay()
    }

    private fun onCancelClick() {
        onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Runs three checks in order and stops at the first failure: empty text, a zero amount, then
     * the available balance. Example: input "150" with a balance of 100.0 shows the low balance
     * toast. With a balance of 200.0 it calls createPayment(150.0, remark).
     */
    private fun validateAndPay() {
        val amountInput = amountField.textEditText.text
        val remark = remarkField.textEditText.text.toString()

        if (amountInput.isNullOrEmpty()
        ) {
            amountField.setError(getLocalizedString("qr_amount_error_empty_amount", LowCodeController.PACKAGE.BANKING))
            return
        }

        // Text that does not parse, such as "abc", becomes 0.0 here and is reported with the zero
        // amount message.
        val amount = amountInput.toString().toDoubleOrNull() ?: 0.0
        if (amount == 0.0) {
            amountField.setError(getLocalizedString("qr_amount_error_zero_amount", LowCodeController.PACKAGE.BANKING))
            return
        }

        // With no selected account, the balance counts as 0.0, so any positive amount fails this
        // check.
        val balance = selectedAccount?.balanceAvailable?.value ?: 0.0
        if (balance < amountInput.toString().toDouble()) {
            showToast(LowCodeController.PACKAGE.BANKING, "qr_amount_error_low_balance")
            return
        }

        createPayment(amountInput.toString().toDouble(), remark)
    }

    private fun createPayment(amount: Double, remarks: String) {
        // Each required value is read in turn. If any of them is null, the method returns without
        // a request or a message.
        val account = selectedAccount ?: return
        val debitAccountId = account.id ?: return
        val creditAccountId = payeeBankId ?: return
        val creditAccountNumber = parsedData.merchantAccountNumber
        val paymentTypeId = paymentTypeId ?: return

        // Arguments are positional: remark, amount, debit account id, payee bank id, merchant
        // account number, payment type id and payment system code.
        val attributes =
            CreatePaymentAttributes(
                remarks,
                amount,
                debitAccountId,
                creditAccountId,
                creditAccountNumber,
                paymentTypeId,
                "ONTM",
            )

        // The overlay stays up until handlePaymentResource receives a status that is not LOADING.
        setProgressVisible(true)
        viewModel.requestPaymentDetails(this, attributes)
    }

    /**
     * Handles each status from the view model's result LiveData. LOADING shows the overlay. A
     * loaded response becomes a payment input model that is passed to
     * AddPaymentConfirmationActivity. Errors hide the overlay and report feedback. A null resource
     * or any other status only hides the overlay.
     */
    private fun handlePaymentResource(resource: Resource<*>?) {
        when (resource?.status) {
            Resource.STATUS.LOADING -> setProgressVisible(true)
            Resource.STATUS.LOADED_FROM_CACHE, Resource.STATUS.LOADED_FROM_NETWORK -> {
                setProgressVisible(false)

                // Assumes a loaded resource carries a PaymentsDetailsResponse; any other data type
                // makes this cast throw.
                val response = resource!!.data as PaymentsDetailsResponse
                val data = response.toAttributesList()
                // A missing payment or stage id becomes an empty string instead of stopping the
                // flow.
                val paymentId = response.data?.id ?: ""
                val stageId = response.data?.relationships?.stage?.data?.id ?: ""

                val account = selectedAccount ?: return
                val currencyCode = parsedData.currency
                val debtorName = parsedData.getMerchantDisplayName()
                val nextAdviceDetails = "payment_without_beneficiary"

                val creditor = createBeneficiary()

                val paymentData = createPaymentData(debtorName)
                // Overwrites the placeholder amount with the field's raw text, not the parsed
                // Double. For example, "150.50" is passed on unchanged.
                paymentData.attributes.amount = amountField.textEditText.text.toString()

                val selectedPaymentTypeId = paymentTypeId ?: return

                val commonPaymentData =
                    viewModel.createCommonPaymentData(
                        data,
                        paymentId,
                        stageId,
                        account,
                        currencyCode,
                        paymentData,
                        nextAdviceDetails,
                        selectedPaymentTypeId,
                    )

                // Takes the current local time as text, and the view model then formats it for the
                // device's default locale.
                val localTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                val date = viewModel.formatDate(localTime, Locale.getDefault())

                val paymentNature = "Standard"
                val paymentSystem = "ONTM"
                val paymentTypeId = paymentTypeId

                // The payment goes to one of the user's own accounts when the scanned account number is among them
                val scannedAccount = accountsList?.firstOrNull {
                    it.accountNo == parsedData.merchantAccountNumber
                }
                // True when the scanned merchant account number equals the accountNo of one of the
                // user's loaded accounts. If the accounts have not loaded, it stays false.
                val isPaidMe = scannedAccount != null

                val paymentInputModel =
                    viewModel.buildPaymentInputModel(
                        commonPaymentData,
                        null,
                        creditor,
                        paymentNature,
                        paymentSystem,
                        date,
                        paymentTypeId,
                        isPaidMe,
                    )

                val intent = Intent(this, AddPaymentConfirmationActivity::class.java)
                // Sets result code 5 for the caller. This screen is not finished here and stays on
                // the back stack under the confirmation screen.
                setResult(5)
                intent.putExtra("key_payment_input_model", paymentInputModel)
                startActivity(intent)
            }
            Resource.STATUS.ERROR, Resource.STATUS.OFFLINE_ERROR -> {
                setProgressVisible(false)
                val error = resource!!.error
                // Only SBSFoundationException errors produce a toast and handleError. The toast
                // shows the first feedback label, or an empty string if there is none. Other error
                // types only hide the overlay.
                if (error is SBSFoundationException) {
                    showToast(LowCodeController.PACKAGE.BANKING, error.errorResponse?.feedbacks?.firstOrNull()?.label ?: "")
                    handleError(error, LowCodeController.PACKAGE.BANKING)
                }
            }
            else -> setProgressVisible(false)
        }
    }

    /**
     * Builds the PaymentData handed to createCommonPaymentData. Only the debtor name comes from
     * the QR code, and handlePaymentResource replaces the amount after this returns.
     */
    private fun createPaymentData(debtorName: String?) =
        PaymentData(
            null, "",
            PaymentAttributes(
                "", debtorName ?: "", "", "",
                "0", "EUR", false, false,
                null, null, null, "1", null,
            ),
        )

    /**
     * Beneficiary with an empty id and all-null attributes, passed to buildPaymentInputModel as
     * the creditor.
     */
    private fun createBeneficiary() =
        Beneficiary("",
            BeneficiaryAttributes(
                null, null, null, null,
                null, null,
            ),
            PaymentTypesAttributes())

    // ─────────────────────────────────────────────────────────────────────────
    // Observers
    // ─────────────────────────────────────────────────────────────────────────

    private fun observePaymentResource() {
        viewModel.getResultLiveData().observe(this) { resource -> handlePaymentResource(resource) }
    }

    private fun observeAccounts() {
        viewModel.getAccountsLiveData().observe(this) { result -> handleAccountsResult(result as Result<*>?) }
    }

    /**
     * Starts fetchAndActivate and returns its Task with a listener attached. The listener runs
     * once, when the fetch finishes, whether it succeeds or fails.
     */
    private fun loadPayeeAndBic(): Task<Boolean> {

        setProgressVisible(true)

        // Payment type and payee bank id come from remote config, chosen by the merchant's BIC
        val remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig
        val fetchAndActivate = remoteConfig.fetchAndActivate()
        return fetchAndActivate.addOnCompleteListener {
            // Hides the overlay only if the accounts have already arrived; otherwise
            // handleAccountsResult hides it when they do. A failed fetch still reaches this line.
            if (accountsList != null) setProgressVisible(false)
            if (it.isSuccessful) {
                // The BIC is compared with a fixed value, exactly and case-sensitively. The
                // mapping lookup below ignores case.
                paymentTypeId =
                    if (parsedData.mspBIC == "LIBSETAA") {
                        remoteConfig.getString("paymentTypeIdLIBToLIB")
                    } else {
                        remoteConfig.getString("paymentTypeIdIPS")
                    }

                val configString = remoteConfig.getString("bic_to_payee_bank_id_mapping")

                val listType: Type = object : TypeToken<List<BICAndPayeeBankId>>() {}.getType()

                // The config string is parsed as a list of BIC and payee bank id pairs. A null
                // parse result or no matching BIC leaves payeeBankId null.
                val list = Gson().fromJson<List<BICAndPayeeBankId>>(configString, listType)
                payeeBankId = list?.firstOrNull { it.bic.equals(parsedData.mspBIC, ignoreCase = true) }?.payeeBankId
            }
        }
    }

    /**
     * Hides the overlay, then acts on the accounts result. A Success with a null or empty list
     * closes the screen with a toast. Otherwise it picks a default account, hands the list to the
     * view model and shows the chosen account. An Error closes the screen only when its exception
     * is an SBSFoundationException.
     */
    private fun handleAccountsResult(result: Result<*>?) {
        setProgressVisible(false)
        when (result) {
            is Result.Success<*> -> {
                accountsList = (result.data as List<Account>?)?.toCollection(ArrayList())
                if (accountsList == null || accountsList!!.isEmpty()) {
                    finish()
                    showToast(LowCodeController.PACKAGE.BANKING, "No Active Account")
                    return
                }

                selectedAccount = selectDefaultAccount(accountsList)
                viewModel.setAccounts(accountsList)
                showSelectedAccount(selectedAccount)
            }
            is Result.Error -> {
                (result.exception as? SBSFoundationException)?.also {
                    finish()
                    handleError(it, LowCodeController.PACKAGE.BANKING)
                }
            }
            else -> Unit
        }
    }

    /**
     * With no QR amount, returns the first account, or null for an empty list. Otherwise it
     * returns the first account whose available balance covers the amount, and failing that, the
     * account with the largest balance. Example: an amount of 500 with balances 300, 800 and 1000
     * picks 800; an amount of 2000 picks 1000.
     */
    private fun selectDefaultAccount(accountsList: ArrayList<Account>?): Account? {
        if (parsedData.transactionAmount.isNullOrEmpty()) return accountsList?.getOrNull(0)
        val amount = parsedData.transactionAmount?.toDouble()
        val percentageAccount = accountsList?.firstOrNull {
            it.balanceAvailable.value >= (amount ?: 0.0)
        }
        if (percentageAccount != null) return percentageAccount

        return accountsList?.maxByOrNull {
            it.balanceAvailable.value
        } ?: accountsList?.get(0)
    }

    /**
     * A null account leaves the panel's current text unchanged.
     */
    private fun showSelectedAccount(account: Account?) {
        account?.let {
            fromAccountNameView.text = it.customerProductName
            fromAccountNumberView.text = it.accountNo
            fromAccountBalanceView.text = it.balanceAvailable.formatWithSymbol()
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // FROM Panel (margins = 0, tap to select)
    // ─────────────────────────────────────────────────────────────────────────

    private fun setupFromPanel() {
        fromPanel.apply {
            // The cast requires the panel's parent to be a ConstraintLayout. Assigning
            // layoutParams back is what applies the changed margins.
            val lp = layoutParams as ConstraintLayout.LayoutParams
            lp.setMarginStart(0)
            lp.setMarginEnd(0)
            lp.topMargin = 0
            layoutParams = lp

            setOnClickListener { openAccountSelection() }
        }
    }

    /**
     * Opens the selection screen only once an account is selected. Request code 1 must match the
     * check in onActivityResult.
     */
    private fun openAccountSelection() {
        selectedAccount?.let { account ->
            ActivityCompat.startActivityForResult(
                this,
                viewModel.createAccountSelectionIntent(this, account),
                1,
                null
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on request code 1 with RESULT_OK. It looks up the returned account number
        // through the view model and shows that account.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            val accountNo = data?.getStringExtra("key_selected_account")
            selectedAccount = viewModel.findAccountByNo(accountNo)
            showSelectedAccount(selectedAccount)
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Progress
    // ─────────────────────────────────────────────────────────────────────────

    private fun setProgressVisible(visible: Boolean) {
        progressIndicator.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Edge-to-edge
    // ─────────────────────────────────────────────────────────────────────────

    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Pads the root view by the system bar insets so content is not drawn under the bars after
        // enableEdgeToEdge. The insets are returned unconsumed, so child views still receive them.
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        return insets
    }

    companion object
}
