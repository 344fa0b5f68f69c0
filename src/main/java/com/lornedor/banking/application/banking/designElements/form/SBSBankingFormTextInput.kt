/*
 * A form text field configured from server-supplied Attributes: bindAttributes (run from init)
 * picks an input mode from type and apiKey, writes any default value, and sets required, enabled
 * and accessibility state. Amount and payee-identifier fields keep two forms of their text: a raw
 * value in unformattedLocalizedAmountValue or unformattedPayeeIdentifier, and a formatted display.
 * The focus listener swaps between them: gaining focus puts the raw value back for editing, and
 * losing focus validates and then reformats. Validation runs each validator from attributes
 * against the raw value and shows the first failing error code, localized where a translation
 * exists.
 */
package com.lornedor.banking.application.banking.designElements.form

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.widget.EditText
import com.google.android.material.textfield.TextInputEditText
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.account.PayeeIdentifierFormatter
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.utils.normalizePhoneNumber
import com.lornedor.banking.core.banking.payment.api.networkentities.Attributes
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.molecules.SBSTextField
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.common.utils.ui.needsImeWorkaround
import com.lornedor.foundation.lowcode.controller.LowCodeController
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.ParseException
import java.util.Locale

class SBSBankingFormTextInput(
    context: Context,
    attrs: AttributeSet?,
    var attributes: Attributes,
    var labelSuffix: String,
) : SBSTextField(context, attrs){

    /**
     * Copied from attributes.apiKey in bindAttributes, or blank when it is absent; the frequency
     * check on the default value reads it.
     */
    var apiKey: String = ""
    /**
     * Raw amount text, written by the focused-edit watcher or by formatAmountValue; null until
     * either runs. localizeAmount parses it back on focus, and getPreformattedInput truncates it
     * for validation.
     */
    var unformattedLocalizedAmountValue: String? = null
    /**
     * Raw payee identifier kept beside the formatted display; captured from preFormattedText on
     * blur and from the default value in formatPayeeIdentifier.
     */
    var unformattedPayeeIdentifier: String = ""

    init {
        component = SBSComponentImp(resources, context, true)
        bindAttributes()
        attachFocusListener()
    }

    private fun configureAmountInput() {
        setInputType(SBSTextField.SBSTextFieldInputType.AMOUNT)
        setTextLabel(BankingLowcodeHelper.localizeText(attributes.label ?: "", labelSuffix))
        setTextPlaceholder(Amount.Builder().setCurrency(labelSuffix).build().currencySymbol)

        val languageCode = Locale.getDefault()
        var amountDelimiter : Char = '.'
        // A comma delimiter is used for every non-English default language unless
        // needsImeWorkaround holds, e.g. a French locale without the workaround allows
        // "0123456789," while English always gets the dot.
        val amountDigits : String = if (languageCode.language != "en" && !needsImeWorkaround(context)){
            amountDelimiter = ','
            "0123456789" + ","
        }else{
            "0123456789" + "."
        }

        // Only digits and the chosen delimiter can be typed, so the other separator never reaches
        // the watchers from the keyboard.
        textEditText.keyListener =
            DigitsKeyListener.getInstance(amountDigits)

        val fractionDigits = Amount.getCurrencyFractionDigits(labelSuffix)
        textEditText.addTextChangedListener(
            DecimalDigitsTextWatcher(
                textEditText,
                fractionDigits,
                amountDelimiter
            )
        )
        // Raw text is recorded only while focused, so the formatted text written by setText after
        // blur or during bindAttributes does not overwrite the stored raw amount.
        textEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (textEditText.hasFocus()) {
                    unformattedLocalizedAmountValue =textEditText.text.toString()

                }
            }
        })
    }


    /**
     * On blur the payee raw value is captured before applyFormatting replaces the text, and
     * validation runs before formatting so it checks the raw text rather than the formatted
     * display.
     */
    private fun attachFocusListener() {
        textEditText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                onFocused()
            } else {
                onUnfocused()
                if (attributes.apiKey == "payee_identifier") {
                    unformattedPayeeIdentifier = preFormattedText
                }
                showValidationError()
                applyFormatting(attributes)
            }
        }
    }

    /**
     * Enum fields are not focusable, show no cursor and have their input filters cleared, so their
     * text comes only from the default value or from setText calls.
     */
    private fun configureEnumInput() {

        setTextLabel(
            BankingLowcodeHelper.localizeText(attributes.label ?: "")
        )
            textEditText?.apply {
                isCursorVisible = false
                isFocusable = false
                filters = emptyArray()
            }
        setIcons(null, "ic_chevron_down")
    }

    private fun applyInputConfiguration() {
        when (attributes.type) {
            "amount" -> configureAmountInput()
            "enum" -> configureEnumInput()
            else -> setTextLabel(BankingLowcodeHelper.localizeText(attributes.label ?: ""))
        }
        // This runs after the type-specific setup, so a phone apiKey overrides the input type and
        // adds a normalizing watcher whatever the type is.
        if (attributes.apiKey == "mobile_phone_number") {
            textEditText.inputType = InputType.TYPE_CLASS_PHONE
            attachPhoneNumberFormatter(textEditText)
        }
    }
    /**
     * Returns the first failing validator's error code. The error is cleared only when every
     * validator passes; with no validations it returns null and leaves any existing error in
     * place.
     */
    private fun validateInput(): String? {
        val text = textEditText.text.toString().trim()
        val validations = attributes.validations?.validations ?: return null
        val preformattedInput = getPreformattedInput()
        // The raw form is preferred; the visible trimmed text is used only when the raw form is
        // empty.
        val value = if (preformattedInput.isNotEmpty()) preformattedInput else text

        for (validation in validations) {
            if (!validation.validate(value)) {
                return validation.getErrorCode()
            }
        }

        clearError()
        return null
    }
    private fun onFocused() {
        if(attributes.apiKey == "payee_identifier"){
            setText(unformattedPayeeIdentifier.trim())
            return;
        }
        if (attributes.type == "amount") {
            localizeAmount()
            return
        }
        setText(preFormattedText)
    }
    /**
     * If parsing fails the text is left unchanged. Example in a French locale: raw "1234,5" parses
     * to 1234.5, whose toString "1234.5" is normalized back to "1234,5".
     */
    private fun localizeAmount() {
        val text = unformattedLocalizedAmountValue?.let { parseNumber(it) }
        val locale = Locale.getDefault()
        if (text != null) {
            setText(normalizeDecimalSeparator(text, locale))
        }
    }
    private fun getPreformattedInput(): String {
        if (attributes.type == "amount") {
            // Only the integer part is validated: "12,50" becomes "12.50" and then "12".
            return unformattedLocalizedAmountValue?.replace(',', '.')?.substringBefore(".") ?: ""
        }
        if (attributes.apiKey == "payee_identifier") {
            return unformattedPayeeIdentifier.trim()
        }
        return preFormattedText
    }
    private fun attachPhoneNumberFormatter(editText: TextInputEditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // From the second character on, the text is rewritten with its normalized form and the
            // cursor moved to the end; the inherited textWatcher is detached around the write.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if ((s?.length ?: 0) >= 2) {
                    val input = s.toString()
                    val normalized = input.normalizePhoneNumber()
                    if (editText.text.toString() != normalized) {
                        textEditText.removeTextChangedListener(textWatcher)
                        editText.setText(normalized)
                        editText.setSelection(normalized.length)
                        textEditText.addTextChangedListener(textWatcher)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * With a null default the current field text is used. The value is stored as raw, and
     * non-blank values are shown with the currency from labelSuffix.
     */
    private fun formatAmountValue(defaultValue: String?) {
        val locale = Locale.getDefault()
        val amount = normalizeDecimalSeparator(defaultValue, locale)
            ?: textEditText.text.toString()
        unformattedLocalizedAmountValue = amount
        amount.takeIf { it.isNotBlank() }?.let {
            setText(formatAmountWithCurrency(it, labelSuffix))
        }
    }

    /**
     * Null or empty input is returned unchanged. Example: "3.75" becomes "3,75" in a locale whose
     * separator is a comma. The Arabic separator case produces commas, not the Arabic mark.
     */
    private fun normalizeDecimalSeparator(amount: String?, locale: Locale): String? {
        val decimalSeparator = DecimalFormatSymbols.getInstance(locale).decimalSeparator
        if (amount.isNullOrEmpty()) return amount

        return when (decimalSeparator) {
            ',' -> amount.replace('.', ',')
            '.' -> amount.replace(',', '.')
            // Arabic decimal separator
            '٫' -> amount.replace('.', ',')
            else -> amount
        }
    }


    private fun applyFormatting(attributes: Attributes) {
        if (attributes.type == "amount") {
            formatAmountValue(null)
        }
        if (attributes.apiKey == "payee_identifier") {
            formatPayeeIdentifier(null)
        }
    }
    private fun formatPayeeIdentifier(defaultValue: String?) {
        val rawValue = defaultValue ?: preFormattedText
        unformattedPayeeIdentifier = rawValue

        // A null regex counts as length 0, so the raw value is still stored but the text is not
        // reformatted.
        if (formattingRegex?.length ?: 0 > 0) {
            val formatter = PayeeIdentifierFormatter()
            setText(formatter.formatText(rawValue, formattingRegex!!))
        }

    }

    /**
     * NumberFormat parses the leading number in the default locale and returns its toString, e.g.
     * "12" gives "12" and "1,5" under a comma locale gives "1.5"; every caught failure is logged
     * and yields null.
     */
    private fun parseNumber(value: String): String? {
        val locale = Locale.getDefault()
        return try {
            val formatter = NumberFormat.getNumberInstance(locale)
            formatter.parse(value).toString()
        } catch (e: ParseException) {
            SBSLogger.logException("SBSBankingFormTextInput", "ParseException", e)
            null
        } catch (e: NumberFormatException) {
            SBSLogger.logException("SBSBankingFormTextInput", "NumberFormatException", e)
            null
        } catch (e: NullPointerException) {
            SBSLogger.logException("SBSBankingFormTextInput", "NullPointerException", e)
            null
        }
    }


    fun bindAttributes() {
        apiKey = attributes.apiKey ?: ""
        attributes.formatterRegex?.let { formattingRegex = it }

        applyInputConfiguration()

        // With a formatter regex a space is inserted after each match; frequency defaults are
        // localized under a resource prefix. Payee and amount fields then overwrite this text with
        // their own formatting.
        attributes.defaultValue?.trim()?.let { defaultValue ->
            val formatted = formattingRegex?.let {
                Regex(it).replace(defaultValue, "$0 ")
            } ?: if (apiKey == "frequency") {
                BankingLowcodeHelper.localizeText(
                    context.getString(R.string.banking_frequency_key_prefix) + defaultValue
                )
            } else defaultValue
            setText(formatted)
            if (attributes.apiKey == "payee_identifier"){
                formatPayeeIdentifier(defaultValue)
            }else if (attributes.type == "amount") {
                formatAmountValue(defaultValue)
            }
        }

        attributes.required?.let {
            setRequired(it)
            if (it) {
                setTextRequiredError(BankingLowcodeHelper.localizeText("payments_details_mandatory_error"))
            }
        }
        // A missing editable flag means enabled; disabled fields are drawn at half opacity.
        isEnabled = attributes.editable ?: true
        setTextAlpha(if (isEnabled) 1f else 0.5f)
        setRequired(attributes.required ?: false)
        UniqueLocatorUtils.setContentDescriptionWithSuffix(
            textEditText,
            BankingLowcodeHelper.localizeText(attributes.label ?: "")
        )
    }

    /**
     * Disabled fields and empty optional fields are skipped. The inherited onTextEdited check runs
     * first, and the attribute validators run only if it left no error.
     */
    fun showValidationError() {
        if (isEnabled) {
            // An optional empty field is not validated
            if (!isRequired()) {
                if (textEditText.editableText.isEmpty()) return
            }
            onTextEdited(textEditText.editableText)
            if (!isInErrorState()) {
                val errorCode = validateInput()
                if (errorCode != null) {
                    // This code is localized through BankingLowcodeHelper; other codes are looked
                    // up in the banking package, and the raw code is shown when no translation is
                    // found.
                    if (errorCode == "payments_invalid_input") {
                        setError(BankingLowcodeHelper.localizeText(errorCode))
                        return
                    }
                    val localizedError = LocalizationUtils.getLocalizedValues(LowCodeController.PACKAGE.BANKING, errorCode)[errorCode]?.first
                    setError(localizedError ?: errorCode)
                }
            }
        }
    }

    companion object {

        /**
         * Arabic default languages are formatted with the ar-MA locale, and narrow no-break spaces
         * in the result become plain spaces.
         */
        fun formatCurrency(amount: Double): String {
            val formattedAmount = if (Locale.getDefault().language == "ar"){
                Amount.Builder().setLocale(Locale("ar", "MA")).setAmount(amount).build().formatAmount(false) ?: ""
            }else{
                val amount = Amount.Builder().setAmount(amount).build()
                amount.formatAmount(false)  ?: ""
            }
            return  formattedAmount.replace("\u202F", " ")
        }

        /**
         * Commas become dots before the amount is read; the locale keeps only the language, except
         * for Arabic, which uses ar-MA.
         */
        fun formatAmountWithCurrency(amount: String, currency: String): String {
            return (Amount.Builder()
                .setAmountFromText(amount.replace(',', '.'))
                .setCurrency(currency)
                .setLocale(
                    if (Locale.getDefault().language == "ar") Locale("ar", "MA")
                    else Locale(Locale.getDefault().language)
                )
                .build()
                .formatAmount(false) ?: "").replace("\u202F", " ")
        }
    }

    fun clearFocusIfFocused() {
        if(textEditText != null && textEditText.hasFocus()) textEditText.clearFocus()
    }

    /**
     * Restores previousText when an edit holds more than one ',' or '.' or more fraction digits
     * after the delimiter than allowed. Example with 2 allowed and ',': "12,345" reverts to
     * "12,34". A rejected edit is kept when previousText is blank. The restoring setText fires
     * this watcher again, and the equality check returns early.
     */
    class DecimalDigitsTextWatcher(
        private val editText: EditText,
        private val maxFractionDigitsAllowed: Int,
        private val delimiter: Char

    ) : TextWatcher {

        private var previousText: String = ""
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(s: Editable?) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (editText.hasFocus()) {
                val newText = s?.toString().orEmpty()
                if (newText == previousText) return

                val delimiterCount = newText.count { it == ',' || it == '.' }
                val fractionDigits = newText.substringAfter(delimiter, "")
                if (delimiterCount > 1 || fractionDigits.length > maxFractionDigitsAllowed) {
                    if (previousText.isNotBlank()) {
                        editText.setText(previousText)
                        editText.setSelection(previousText.length)
                        return
                    }
                }
                previousText = newText
            } else {
                // Changes made while unfocused are accepted and only tracked, so programmatic
                // formatting is never rejected.
                previousText = s?.toString().orEmpty()
            }
        }
    }

    // External text watchers are ignored for this field
    override fun addTextWatcher(textWatcher: TextWatcher) {
        // The watchers in this class are attached directly to textEditText, so they are not
        // affected by this override.
        return
    }

}
