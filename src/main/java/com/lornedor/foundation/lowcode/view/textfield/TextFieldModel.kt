/*
 * Builds one form input from a design element whose JSON props choose its label, hint, tooltip,
 * required flag and value type, and connects it to the screen's form and data providers. The
 * constructor parses the props and registers with the form provider. createView must run before
 * any other override, because it creates the widget that every later call reads. Each edit is
 * pushed to the form's input delegate as it happens. setValue, getValue and validate each branch
 * on the configured type ("date", "integer", "float", "amount", or any other as plain text) to
 * convert, format or check the text.
 */
package com.lornedor.foundation.lowcode.view.textfield

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.LiveData
import com.google.gson.Gson
import com.lornedor.components.molecules.SBSTextField
import com.lornedor.foundation.R
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.common.utils.parseDate
import com.lornedor.foundation.common.utils.ui.AmountInputUtils
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.TextFieldProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.SMSVerificationDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.form.SBSFormFieldModel
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider
import unnamed.validateMaxLength
import unnamed.validateTextField
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

open class TextFieldModel(
    private val packageName: LowCodeController.PACKAGE,
    val designElement: SBSDesignElementDTO,
    private val context: Context,
    data: ViewModelFactory.ScreenDataProvider
) : SBSFormFieldModel(data) {

    /**
     * Parsed once at construction, so the type and every other setting stay fixed for the model's
     * lifetime.
     */
    private val props: TextFieldProps = Gson().fromJson(designElement.props, TextFieldProps::class.java)
    /**
     * Assigned only in buildTextField; show, hide, getValue, setValue and validate throw
     * UninitializedPropertyAccessException if called before createView.
     */
    private lateinit var sbsTextField: SBSTextField
    /**
     * Both bounds are filled only for date fields when the view is built and are reused by
     * validate; null means that side has no limit.
     */
    private var minDate: Date? = null
    private var maxDate: Date? = null
    private var textFieldDataProvider: TextFieldDataProvider? = null
    /**
     * Raw amount behind the formatted text, set by the formatter callback and again by a
     * successful validate; getValue returns it for amount fields, so it stays null until one of
     * those runs.
     */
    private var amountValue: String? = null
    /**
     * Observed attribute whose value is cast to Amount to supply currency formatting and fraction
     * digits; stays null when the provider is not a TextFieldDataProvider.
     */
    private var amountLiveData: LiveData<*>? = null

    /**
     * A provider may implement both interfaces, in which case the model is registered and also
     * used for attribute flags and amount data.
     */
    init {
        if (data is SBSFormScreenDataProvider) {
            data.registerModel(this)
        }
        if (data is TextFieldDataProvider) {
            textFieldDataProvider = data
        }
    }

    private val label
        get() : String {
            val translatedLabel = LocalizationUtils.getLocalizedString(packageName, props.label)

            // Without a translation the configured default label is used instead
            if (translatedLabel == props.label) {
                // The default label is used only when the lookup returns the key unchanged and a
                // default label is configured; otherwise the key itself is shown.
                props.defaultLabel?.let { return it }
            }
            return translatedLabel
        }

    private val hidden
        get() = sbsTextField.visibility != View.VISIBLE

    private fun setContentDescriptions(sbsTextField: SBSTextField, translatedLabel: String) {
        sbsTextField.setEditTextContentDescription(translatedLabel + " " + sbsTextField.context.getString(R.string.N))
        sbsTextField.setTitleContentDescription(translatedLabel)
    }

    private fun applyStringInput() {
        // Nothing changes unless the provider exists, returns a non-null true flag for this
        // attribute, and the type is "string".
        textFieldDataProvider?.getAttributeFlag(props.attribute)?.let {
            if (props.type == "string" && it) {
                sbsTextField.clearInputFilters()
                sbsTextField.isEnabled = true
            }
        }
    }

    private val inputType
        get(): Int {
            // Date fields fall through to the plain text class; only integer, float and amount get
            // a numeric keyboard, and only the last two allow a decimal point.
            return if (props.type == "integer") {
                InputType.TYPE_CLASS_NUMBER
            } else if (props.type == "float" || props.type == "amount") {
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            } else {
                InputType.TYPE_CLASS_TEXT
            }
        }

    private val optionalLabel
        get(): String {
            // Required fields get an empty suffix, so the shown label then ends with a trailing
            // space.
            return if (props.optional) {
                LocalizationUtils.getLocalizedString(packageName, "label_optional")
            } else {
                ""
            }
        }

    private val hintText
        get(): String {
            // The masked phone is passed to the hint lookup only on SMS verification screens;
            // everywhere else the argument is null.
            val maskedPhoneNumber = (dataProvider as? SMSVerificationDataProvider)?.maskedPhone
            return LocalizationUtils.getLocalizedString(packageName, props.hint, maskedPhoneNumber)
        }

    private val placeholder
        get(): String {
            return LocalizationUtils.getLocalizedString(packageName, props.placeholder)
        }

    private fun buildTextField(): SBSTextField {
        val sbsTextField = SBSTextField(context, null)
        sbsTextField.setTextPlaceholder(placeholder)
        sbsTextField.textEditText?.inputType = inputType
        sbsTextField.isFocusable = props.shouldFocus
        setContentDescriptions(sbsTextField, label)
        sbsTextField.setInlineLayout(props.inline)
        sbsTextField.setTextLabel(label + " " + optionalLabel)
        sbsTextField.setTextHint(hintText)
        sbsTextField.setIcons(null, null)

        // A tooltip is added only for a non-empty message, using the "information" icon unless
        // another is configured.
        props.tooltipMsg?.let { tooltipMsg ->
            if (tooltipMsg.isNotEmpty()) {
                sbsTextField.setTooltip(
                    IconUtils.getIconDrawable(
                        sbsTextField.context,
                        props.tooltipImage ?: "information"
                    ),
                    infoLabel,
                    okLabel
                )
            }
        }

        sbsTextField.setTextRequiredError(LocalizationUtils.getLocalizedString(packageName, props.defaultErrorText))
        sbsTextField.setRequired(!props.optional)
        sbsTextField.validationRegex = props.validationRegex

        if (props.type == "date") {
            // The same default pattern is used again by setValue, getValue and validate, so they
            // stay in step with this parser.
            val format = props.dateFormat ?: "dd/MM/yyyy"
            val dateFormat = SimpleDateFormat(format)

            minDate = props.minimumDate?.let { field ->
                if (field == "today") {
                    Date()
                } else {
                    dateFormat.parseDate(field)
                }
            }

            maxDate = props.maximumDate?.let { field ->
                if (field == "today") {
                    Date()
                } else {
                    dateFormat.parseDate(field)
                }
            }

            sbsTextField.setInputType(SBSTextField.SBSTextFieldInputType.DATE)
            // No reference to the wrapper is kept; only the field passed in links it to later
            // input.
            TextFieldDateInputWrapper(
                sbsTextField,
                packageName,
                format,
                props.placeholder,
                maxDate,
                minDate,
                props
            )
        }

        // Stored before the watchers and amount setup below, which read the field through this
        // property.
        this.sbsTextField = sbsTextField

        // Every edit is reported twice, keyed by the attribute: first through setFieldValue, then
        // through notifyFieldValue from the second watcher, in the order the watchers are added.
        sbsTextField.textEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                inputDelegate?.setFieldValue(getIdentifier(), s.toString())
            }
        })

        sbsTextField.textEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                inputDelegate?.notifyFieldValue(getIdentifier(), s.toString())
            }
        })

        if (props.type == "amount") {
            // May yield null when no TextFieldDataProvider is present; the formatter is still set
            // up and receives that null.
            amountLiveData = textFieldDataProvider?.observeAttribute(props.attribute)
            // The formatter reports the raw amount behind the displayed text
            AmountInputUtils.setupAmountInput(
                context,
                sbsTextField,
                amountLiveData,
                { amountValue = it }
            )
        }

        applyStringInput()
        // Applied last, so a disabled prop overrides the enabling done by applyStringInput.
        sbsTextField.isEnabled = !props.disabled
        return sbsTextField
    }

    private val okLabel
        get() = LocalizationUtils.getLocalizedString(packageName, "ok")

    private val infoLabel
        get() = props.tooltipMsg?.let { LocalizationUtils.getLocalizedString(packageName, it) }

    override fun createView(): View {
        return buildTextField()
    }

    override fun setValue(value: String?) {
        // Incoming date values are expected as yyyy-MM-dd and rewritten into the display format
        // before being shown.
        if (props.type == "date") {
            sbsTextField.textEditText?.let {
                it.setText(
                    TextFieldDateInputWrapper.convertDate(
                        "yyyy-MM-dd",
                        props.dateFormat ?: "dd/MM/yyyy",
                        value
                    )
                )
            }
        } else if (props.type == "amount" && amountLiveData != null) {
            // Without a current Amount from the live data, a default-built Amount does the
            // formatting.
            val amount = Amount.Builder()
            val amountVal = amountLiveData?.value as Amount?
            val formattedAmount = amountVal?.formatNormalizedInput(value)
                ?: amount.build().formatNormalizedInput(value)
            sbsTextField.textEditText?.setText(formattedAmount)
        } else {
            sbsTextField.textEditText?.setText(value)
        }
    }

    override fun show() {
        sbsTextField.visibility = View.VISIBLE
    }

    override fun hide() {
        sbsTextField.visibility = View.GONE
    }

    fun setPlaceholder(hint: String?) {
        sbsTextField.setTextPlaceholder(hint)
    }

    override fun getValue(): String? {
        if (hidden) {
            return null
        }
        // Date text is converted from the display format to the output format; with neither
        // configured both are dd/MM/yyyy and the text passes through unchanged.
        return if (props.type == "date") {
            val fromFormat = props.dateFormat ?: "dd/MM/yyyy"
            val toFormat = props.outputDateFormat ?: "dd/MM/yyyy"
            val value = sbsTextField.textEditText?.text.toString()
            TextFieldDateInputWrapper.convertDate(fromFormat, toFormat, value)
        } else if (props.type == "amount") {
            amountValue
        } else {
            sbsTextField.textEditText?.text.toString()
        }
    }

    override fun getIdentifier() = props.attribute

    /**
     * Checks run in a fixed order (hidden, optional and empty, blank, maximum length, regex, then
     * the type check), and the first failure returns false with its own error shown.
     */
    override fun validate(): Boolean {
        if (hidden) {
            return true
        }

        val valueToValidate = sbsTextField.textEditText?.text.toString()

        // Only an empty optional field is skipped; whitespace such as "  " is not empty, so it
        // reaches the blank check and shows the required error.
        if (props.optional && valueToValidate.isEmpty()) {
            return true
        }

        if (valueToValidate.isBlank()) {
            sbsTextField.showRequiredError()
            return false
        }

        var validated = true

        // Amount text is skipped here because it contains formatting; its raw value is checked by
        // the amount branch instead.
        if (props.type != "amount") {
            if (!validateMaxLength(valueToValidate, props, packageName, sbsTextField, label)) {
                return false
            }
        }

        props.validationRegex?.let {
            val pattern = Pattern.compile(it)
            val matcher = pattern.matcher(valueToValidate)
            // matches() requires the whole text to match the pattern; the error falls back to the
            // default text when no invalid text is set.
            if (!matcher.matches()) {
                sbsTextField.setError(
                    LocalizationUtils.getLocalizedString(
                        packageName,
                        props.invalidErrorText ?: props.defaultErrorText
                    )
                )
                return false
            }
        }

        when (props.type) {
            "date" -> {
                validated = TextFieldDateInputWrapper.validate(
                    valueToValidate,
                    sbsTextField,
                    SimpleDateFormat(props.dateFormat ?: "dd/MM/yyyy"),
                    maxDate,
                    minDate,
                    packageName,
                    props
                )
            }
            "integer" -> {
                validated = validateTextField(valueToValidate, "integer", props, packageName, sbsTextField, label)
            }
            "float" -> {
                validated = validateTextField(valueToValidate, "float", props, packageName, sbsTextField, label)
            }
            "amount" -> {
                // The displayed text is parsed back to a raw number and checked against the
                // currency's fraction digits; amountValue is replaced only when that check passes,
                // and this branch returns early.
                val entry = sbsTextField.textEditText!!.text.toString()
                val amount = amountLiveData?.value as Amount? ?: Amount.Builder().build()
                val rawValue = amount.parseAmount(entry).toString()
                val currencyDigits = Amount.getCurrencyFractionDigits(amount.currencyCode)
                validated = validateTextField(rawValue, "amount", props, packageName, sbsTextField, label, currencyDigits)
                if (validated) {
                    amountValue = rawValue
                }
                return validated
            }
            else -> {
                validated = valueToValidate.isNotEmpty()
            }
        }

        if (!validated) {
            // The date, integer, float and amount checks above set their own messages, so only the
            // remaining types get the generic required error here.
            if (props.type != "amount" && props.type != "date" && props.type != "float" && props.type != "integer") {
                sbsTextField.showRequiredError()
            }
        }

        return validated
    }

    override fun showError(value: String?) {
        // A null argument falls back to the configured invalid text; when that is also null the
        // method returns without showing anything.
        val error = value ?: props.invalidErrorText ?: return
        sbsTextField.setError(LocalizationUtils.getLocalizedString(packageName, error))
    }

    override fun hideError() {
        sbsTextField.clearError()
    }

    companion object
}
