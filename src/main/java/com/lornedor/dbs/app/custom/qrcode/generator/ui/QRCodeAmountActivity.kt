/*
 * Lets the user enter an amount and returns it to the caller as a Double extra "amount_input" with
 * RESULT_OK, then finishes. Views are looked up lazily, so they become usable only after onCreate
 * has called setContentView. The currency from the launching intent decides whether a decimal
 * filter is applied to the field. Validation runs only when Apply is tapped. Any edit clears the
 * field's error.
 */
package com.lornedor.dbs.app.custom.qrcode.generator.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.activity.enableEdgeToEdge
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.anbesabank.anbesaplus.R
import com.lornedor.components.atoms.SBSButton
import com.lornedor.components.atoms.SBSHeader
import com.lornedor.components.molecules.SBSTextField
import com.lornedor.components.theme.HeaderConfig
import com.lornedor.dbs.app.utils.applyDecimalFilter
import com.lornedor.dbs.app.utils.getLocalizedString
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.lowcode.controller.LowCodeController

class QRCodeAmountActivity : MainActivity() {

    /**
     * The lazy lookup has to run after setContentView. Before that, findViewById finds nothing and
     * the non-null property cannot be filled.
     */
    private val applyButton by lazy { findApplyButton() }

    private fun findApplyButton() = findViewById<SBSButton>(R.id.btnApply)

    private val amountField by lazy { findAmountField() }

    private fun findAmountField() = findViewById<SBSTextField>(R.id.etAmountField)

    /**
     * This is null when the launching intent has no "selected_account_currency" extra. In that
     * case no decimal filter is applied.
     */
    private val currency by lazy { findCurrency() }

    private fun QRCodeAmountActivity.findCurrency() =
        intent.getStringExtra("selected_account_currency")

    private val screenHeader by lazy { findHeader() }

    private fun findHeader() = findViewById<SBSHeader>(R.id.toolbar)

    /**
     * Input is checked in order. "12.5" parses and is positive, so 12.5 is returned. An empty
     * string shows the empty-amount error. "0", "-3" and "abc" are not empty, but they fail the
     * parse or the > 0 check, so they show the invalid-amount error.
     */
    private fun submitAmount() {
        val amountInput = amountField.textEditText.text.toString()
        if (amountInput.isNotEmpty() && amountInput.toDoubleOrNull() != null && amountInput.toDouble() > 0.0) {
            val input = amountInput.toDouble()
            val result = Intent().apply {
                putExtra("amount_input", input)
            }
            // The caller reads the amount from the result intent under "amount_input".
            setResult(RESULT_OK, result)
            finish()
        } else if (amountInput.isEmpty()) {
            amountField.setError(
                getLocalizedString(
                    amountEmptyErrorKey,
                    LowCodeController.PACKAGE.BANKING
                )
            )
        } else {
            amountField.setError(
                getLocalizedString(
                    amountInvalidErrorKey,
                    LowCodeController.PACKAGE.BANKING
                )
            )
        }
    }

    private fun setupApplyButton() {
        val btnText = getLocalizedString(
            applyButtonKey,
            LowCodeController.PACKAGE.BANKING
        )
        applyButton.apply {
            text = btnText
            contentDescription = btnText
            // The inner button view's colours are set directly: a gold background and white text,
            // matching the header.
            buttonView.apply {
                setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.gold_eth_qr
                    )
                )
                setTextColor(ContextCompat.getColor(context, R.color.white))
            }
            setOnClickListener {
                submitAmount()
            }
        }
    }

    private fun setupAmountField() {
        amountField.apply {
            setTextLabel(
                getLocalizedString(
                    amountScreenInputLabelTextKey,
                    LowCodeController.PACKAGE.BANKING
                )
            )
            val inputField = textEditText

            inputField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Any change to the text removes the current error, so a message from an
                    // earlier Apply does not stay after the user edits the value.
                    clearError()
                }

                override fun afterTextChanged(s: Editable?) = Unit

            })

            // The match is case-insensitive and also accepts any currency string that contains
            // "ETB". A null currency gives false.
            if (currency?.contains(ETBCurrencyShortCode, ignoreCase = true) == true) {
                inputField.applyDecimalFilter()
            }

            setInputType(SBSTextField.SBSTextFieldInputType.AMOUNT)
        }
    }

    private fun setupScreenHeader() {
        screenHeader.apply {
            setTitleText(
                getLocalizedString(
                    headerKey,
                    LowCodeController.PACKAGE.BANKING
                )
            )
            setNavigationIconByString("outline_arrow_back_24")

            HeaderConfig.textColor?.let {
                setSBSTitleColor(it)
            }

            // The toolbar uses the same gold colour as the Apply button.
            updateToolbarBackground(
                ContextCompat.getColor(
                    this@QRCodeAmountActivity,
                    R.color.gold_eth_qr
                ), SBSHeader.HeaderStyle.NORMAL
            )

            // Back navigation goes through the dispatcher, just like the system back action. The
            // activity then finishes without calling setResult, so the caller gets
            // RESULT_CANCELED.
            setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_qrcode_amount)
        // After edge-to-edge is enabled, the root view is padded by the system bar insets so that
        // content is not drawn under them. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        setupScreenHeader()
        setupApplyButton()
        setupAmountField()
        // Focus starts on the amount field so the user can type straight away.
        amountField.requestFocus()
    }

    companion object {
        private const val applyButtonKey = "qr_amount_apply_button_key"
        private const val headerKey = "qr_amount_header_key"
        private const val amountInvalidErrorKey = "qr_amount_error_invalid_amount"
        private const val amountEmptyErrorKey = "qr_amount_error_empty_amount"
        private const val amountScreenInputLabelTextKey = "qr_amount_input_heading"
        private const val ETBCurrencyShortCode = "ETB"
    }
}
