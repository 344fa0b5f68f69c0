/*
 * Screen that collects a cardless withdrawal amount and the account it is taken from. onCreate
 * wires the views, reads the amount rules from Remote Config and subscribes to the view model's
 * account list before requesting it. The first account loaded becomes the source; tapping the
 * source panel opens account selection, and onActivityResult swaps the account in. The amount is
 * checked on every keystroke and again on Next, which opens CardLessConfirmationActivity.
 * selectedAccount, remoteConfig and errorShown are shared between the typing, selection and submit
 * paths.
 */
package com.lornedor.dbs.app.custom.cardLess.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.anbesabank.anbesaplus.R
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.google.gson.Gson
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.components.atoms.SBSButton
import com.lornedor.components.atoms.SBSHeader
import com.lornedor.components.atoms.SBSPanel
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.molecules.SBSTextField
import com.lornedor.components.theme.HeaderConfig
import com.lornedor.dbs.app.custom.cardLess.adapter.SuggestAmountsAdapter
import com.lornedor.dbs.app.custom.cardLess.otherentities.CardLessAmountRemoteConfig
import com.lornedor.dbs.app.custom.qrcode.payment.viewmodel.QrCodePaymentViewModel
import com.lornedor.dbs.app.utils.applyIntegerFilter
import com.lornedor.dbs.app.utils.getLocalizedString
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.lowcode.controller.LowCodeController.PACKAGE

class CardLessWithdrawalActivity : MainActivity() {

    private lateinit var viewModel: QrCodePaymentViewModel

    /**
     * Every view below is looked up on first use, so none of them may be touched before
     * setContentView runs in onCreate.
     */
    private val toolbar by lazy { findViewById<SBSHeader>(R.id.toolbar) }
    private val amountField by lazy { findViewById<SBSTextField>(R.id.etAmountField) }
    private val nextButton by lazy { findViewById<SBSButton>(R.id.btnNext) }
    private val fromPanel by lazy { findViewById<SBSPanel>(R.id.fromPanel) }
    private val suggestedAmountText by lazy { findViewById<SBSTextView>(R.id.tvSuggestedAmount) }
    private val fromText by lazy { findViewById<SBSTextView>(R.id.tvFromText) }
    private val fromAccountNameText by lazy { findViewById<SBSTextView>(R.id.tvFromAccountName) }
    private val fromAccountNumberText by lazy { findViewById<SBSTextView>(R.id.tvFromAccountNumber) }
    private val fromAccountBalanceText by lazy { findViewById<SBSTextView>(R.id.tvFromAccountBalance) }
    private val progressIndicator by lazy { findViewById<RelativeLayout>(R.id.progress_indicator) }
    private val suggestedAmountsRecycler by lazy { findViewById<RecyclerView>(R.id.recyclerSuggestedAmounts) }
    private val swipeRefresh by lazy { findViewById<SwipeRefreshLayout>(R.id.swipeRefresh) }

    private var suggestAmountsAdapter: SuggestAmountsAdapter? = null
    /**
     * Stays null until the first successful account load; until then the source panel click does
     * nothing and submitAmount shows only a generic toast.
     */
    private var selectedAccount: Account? = null

    /**
     * Preset amounts handed to the suggestion adapter; each is placed verbatim into the amount
     * field when picked.
     */
    private val amountPresets = arrayListOf("100", "500", "1000", "1500")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_card_less_withdrawal)
        // Pads the root view so content stays clear of the system bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets -> applyWindowInsets(v, insets) }

        viewModel = ViewModelProvider(this).get(QrCodePaymentViewModel::class.java)
        setupScreenHeader()
        setupAmountField()
        setupFromAccount()
        setupSuggestedAmounts()
        setupNextButton()
        setupRefresh()

        // The observer is registered before loadAllAccounts is called, so the first result is not
        // missed. The progress indicator shown here is hidden again by that observer.
        loadRemoteConfig()
        observeAccounts()

        setProgressVisible(true)
        viewModel.loadAllAccounts()
    }

    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom)
        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }

    private fun setupScreenHeader() {
        @Suppress("DEPRECATION")
        toolbar.apply {
            setTitleText(
                getLocalizedString(
                    "card_less_withdrawal_header_key",
                    PACKAGE.BANKING
                )
            )
            setNavigationIconByString("outline_arrow_back_24")

            HeaderConfig.textColor?.let {
                setSBSTitleColor(it)
            }
            HeaderConfig.backgroundColor?.let {
                updateToolbarBackground(it, SBSHeader.HeaderStyle.NORMAL)
            }
            setNavigationOnClickListener {
                this@CardLessWithdrawalActivity.onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    private fun setupAmountField() {
        // The label gets the currency suffix "(ETB)" appended after the localized text.
        amountField.setTextLabel(
            "${
                getLocalizedString(
                    "card_less_withdrawal_amount_key",
                    PACKAGE.BANKING
                )
            } (ETB)"
        )
        amountField.textEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs the full rule check on each edit, so the min, max and multiple errors
                // appear while typing; the returned flag is ignored here.
                validateAmount(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        amountField.setInputType(SBSTextField.SBSTextFieldInputType.AMOUNT)

        amountField.textEditText.applyIntegerFilter()
    }

    private fun setupSuggestedAmounts() {
        suggestedAmountText.text = getLocalizedString(
            "card_less_withdrawal_suggested_amount_key",
            PACKAGE.BANKING
        )
        // The callback fills the field and moves the cursor to the end. A null selection writes
        // "0", which then fails the minimum check through the text watcher.
        suggestAmountsAdapter = SuggestAmountsAdapter { selected ->
            if (selected != null) {
                amountField.textEditText.setText(selected)
                amountField.textEditText.setSelection(selected.length)
            } else {
                amountField.textEditText.setText("0")
                amountField.textEditText.setSelection(amountField.textEditText.length())
            }
        }.also {
            it.setAmounts(amountPresets)
        }
        suggestedAmountsRecycler.adapter = suggestAmountsAdapter
    }

    private fun setupNextButton() {
        nextButton.text = getLocalizedString(
            "card_less_withdrawal_button_next_key",
            PACKAGE.BANKING
        )
        nextButton.setOnClickListener {
            submitAmount()
        }
    }

    private fun setupFromAccount() {
        fromText.text = getLocalizedString(
            "card_less_withdrawal_from_account_key",
            PACKAGE.BANKING
        )
        // The request code 1 passed here is the one onActivityResult matches.
        fromPanel.setOnClickListener {
            selectedAccount?.let { account ->
                ActivityCompat.startActivityForResult(
                    this,
                    viewModel.createAccountSelectionIntent(
                        this,
                        account
                    ),
                    1,
                    null
                )
            }
        }
    }

    private fun setProgressVisible(show: Boolean) {
        progressIndicator.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun setupRefresh() {
        swipeRefresh.setOnRefreshListener {
            setProgressVisible(true)
            viewModel.loadAllAccounts()
        }
    }

    private fun observeAccounts() {
        // Both outcomes first stop the pull-to-refresh spinner and hide the progress indicator.
        viewModel.getAccountsLiveData().observe(this) { result ->
            if (swipeRefresh.isRefreshing) {
                swipeRefresh.setRefreshing(false)
            }
            setProgressVisible(false)

            when (result) {
                is Result.Success<*> -> {
                    // The view model keeps the full list, which findAccountByNo later searches
                    // when another account is picked.
                    viewModel.setAccounts(
                        result.data as ArrayList<Account>
                    )

                    (result.data as List<Account>?)?.getOrNull(0)?.let {
                        selectedAccount = it
                        amountField.textEditText.requestFocus()

                        showAccount(selectedAccount)
                    } ?: run {
                        // An empty or null list closes the screen, since there is no account to
                        // withdraw from.
                        finish()
                        showToast(
                            PACKAGE.BANKING,
                            "No active account"
                        )
                    }
                }

                is Result.Error -> {
                    // SBSFoundationException goes through handleError. Other errors show a generic
                    // message. Either way the screen closes.
                    result.exception.let {
                        // SBSFoundationException is passed to handleError. Any other error shows
                        // the generic "global_error_unexpected" message. Both paths close the
                        // screen.
                        if (it is SBSFoundationException) {
                            setProgressVisible(false)
                            handleError(it, PACKAGE.BANKING)
                            finish()
                        } else {
                            showToast(
                                PACKAGE.BANKING,
                                "global_error_unexpected",
                                1
                            )
                            finish()
                        }
                    }
                }
            }
        }
    }

    private fun showAccount(account: Account?) {
        account?.let {
            fromAccountNameText.text = it.customerProductName
            fromAccountNumberText.text = it.accountNo
            // Shows the available balance with its currency symbol; submitAmount compares against
            // the same balance value.
            fromAccountBalanceText.text = it.balanceAvailable.formatWithSymbol()
        }
    }

    /**
     * The checks run in a fixed order: empty field, zero, the remote rules in validateAmount, then
     * the selected account's balance. Each failure sets an error, marks errorShown and stops. Only
     * when all of them pass does navigation happen.
     */
    private fun submitAmount() {
        val amountString = amountField.textEditText.text.toString()

        if (amountString.isEmpty()) {
            amountField.setError(
                getLocalizedString(
                    "card_less_withdrawal_error_empty_amount",
                    PACKAGE.BANKING
                )
            )
            errorShown = true
            return
        }

        val payAmount = amountString.toDouble()
        // Zero is caught here with its own message, even though validateAmount would also reject
        // it under any minimum above zero.
        if (payAmount == 0.0) {
            amountField.setError(
                getLocalizedString(
                    "card_less_withdrawal_error_zero_amount_key",
                    PACKAGE.BANKING
                )
            )
            errorShown = true
            return
        }

        // validateAmount sets its own error text, so nothing more is needed on failure.
        if (!validateAmount(amountString)) {
            return
        }

        selectedAccount?.let {
            val totalBalance = it.balanceAvailable.value

            // Example: a balance of 800 and an entry of 1000 pass the default rules but stop here
            // with the exceed-balance error.
            if (payAmount > totalBalance) {
                amountField.setError(
                    getLocalizedString(
                        "card_less_withdrawal_error_amount_exceed_balance",
                        PACKAGE.BANKING
                    )
                )
                errorShown = true
                return
            }

            // The amount is forwarded as the exact string typed, not as the parsed number.
            navigateToConfirmation(
                it,
                amountString
            )
        } ?: return showToast(
            PACKAGE.BANKING,
            "global_error_unexpected",
            1
        )
    }

    private fun navigateToConfirmation(account: Account, amount: String) {
        // The account is sent as Gson JSON under "key_selected_account", and the amount under
        // "key_amount".
        startActivity(Intent(this, CardLessConfirmationActivity::class.java).apply {
            putExtra(
                "key_selected_account",
                Gson().toJson(account)
            )
            putExtra(
                "key_amount",
                amount
            )
        })
        setProgressVisible(false)
    }

    /**
     * Amount rules parsed from Remote Config. While this is null, validateAmount falls back to a
     * minimum of 100, a maximum of 10000 and multiples of 100.
     */
    private var remoteConfig: CardLessAmountRemoteConfig? = null
    /**
     * True while a validation or balance error is shown on the amount field; onActivityResult
     * reads it to decide whether to clear the error.
     */
    private var errorShown = false

    private fun loadRemoteConfig() {
        val rc = Firebase.remoteConfig
        var jsonString = rc.getString(
            "card_less_payment_characteristics"
        )
        val gson = Gson()

        // Nothing cached yet: fetch the characteristics and parse them once they arrive
        if (jsonString.isEmpty()) {
            // The completion listener runs later, on its own schedule, and assigns remoteConfig
            // when the fetch succeeds. On failure it only logs, and any config parsed earlier
            // stays in place.
            rc.fetchAndActivate().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    jsonString =
                        rc.getString("card_less_payment_characteristics")
                    remoteConfig =
                        gson.fromJson(jsonString, CardLessAmountRemoteConfig::class.java)
                } else {
                    Log.d("RemoteConfig", "Fetch failed: ${task.exception}")
                }
            }
        }
        remoteConfig = gson.fromJson(jsonString, CardLessAmountRemoteConfig::class.java)
    }

    private fun validateAmount(input: String): Boolean {
        // Input that is not a plain integer returns false without setting any error. For example,
        // an empty field or "12.5" leaves the current message unchanged.
        val amount = input.toIntOrNull() ?: return false

        // Each limit falls back on its own, so a config that sets only maximumAmount still uses
        // the default minimum of 100 and multiples of 100.
        val min =
            remoteConfig?.minimumAmount?.toInt() ?: 100
        val max =
            remoteConfig?.maximumAmount?.toInt() ?: 10000
        val multiples =
            remoteConfig?.multiplesOf?.toInt() ?: 100

        // The checks run in order, and the first failure wins. With the defaults, 50 gives the
        // minimum error, 20000 gives the maximum error, 250 gives the multiples error because 250
        // % 100 = 50, and 300 passes and clears the error.
        return when {
            amount < min -> {
                amountField.setError(
                    getLocalizedString(
                        "card_less_withdrawal_min_amount_error",
                        PACKAGE.BANKING,
                        min.toString()
                    )
                )
                errorShown = true
                false
            }

            amount > max -> {
                amountField.setError(
                    getLocalizedString(
                        "card_less_withdrawal_max_amount_error",
                        PACKAGE.BANKING,
                        max.toString()
                    )
                )
                errorShown = true
                false
            }

            amount % multiples != 0 -> {
                amountField.setError(
                    getLocalizedString(
                        "card_less_withdrawal_multiples_of_error",
                        PACKAGE.BANKING,
                        multiples.toString()
                    )
                )
                errorShown = true
                false
            }

            else -> {
                amountField.clearError()
                errorShown = false
                true
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful return from the account selection started with request code 1 is
        // handled here. The returned extra holds an account number, which is resolved against the
        // list the view model stored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val selectedAccountNo =
                data?.getStringExtra("key_selected_account")

            selectedAccount = viewModel.findAccountByNo(selectedAccountNo)
            showAccount(selectedAccount)
            amountField.textEditText.requestFocus()

            // Re-check the entered amount against the newly selected account's balance
            if ((selectedAccount?.balanceAvailable?.value
                    ?: 0.0) >= (amountField.textEditText.text.toString().toDoubleOrNull()
                    ?: 0.0) && errorShown
            ) {
                errorShown = false
                amountField.clearError()
                validateAmount(amountField.textEditText.text.toString())
            } else if ((selectedAccount?.balanceAvailable?.value
                    ?: 0.0) < (amountField.textEditText.text.toString().toDoubleOrNull()
                    ?: 0.0)
            ) {
                // Example: switching to an account with 400 available while 500 is entered shows
                // the exceed-balance error, whatever errorShown was.
                amountField.setError(
                    getLocalizedString(
                        "card_less_withdrawal_error_amount_exceed_balance",
                        PACKAGE.BANKING
                    )
                )
                errorShown = true
            }
        }
    }

    companion object
}
