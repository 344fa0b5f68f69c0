/*
 * Builds a form from attribute descriptions that the screen's data provider supplies. Each
 * description becomes a text input, dropdown, country picker, toggle or date picker, and the views
 * are stacked vertically with spacers between them. The constructor reads what the provider offers
 * (form options, a placeholder, flyout and scheduling support) and takes the hosting context as
 * its listener. createView must run before the getters, because only it fills the per-type
 * collections that getFormEntities, isValid and the frequency and date helpers search. Frequency
 * changes flow into the execution and last-execution date pickers, and a date chosen in a picker
 * comes back through onDateSelected to bound the last-execution range.
 */
package com.lornedor.banking.application.banking.designElements.form

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.collection.ArrayMap
import com.google.gson.Gson
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.designelements.entities.lowcode.FormModelProps
import com.lornedor.banking.core.banking.designelements.form.controller.FormDataProvider
import com.lornedor.banking.core.banking.payment.api.networkentities.AttributesData
import com.lornedor.banking.core.banking.transfer.controller.OpenFlyoutProvider
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * Implements DatePickerDataProvider so that the scheduler pickers it creates can report chosen
 * dates back to it.
 */
open class FormModel(dto: SBSDesignElementDTO, private val context: Context, data: ViewModelFactory.ScreenDataProvider) :
    SBSDesignElementModel, DatePickerDataProvider {


    private var attributesList: List<AttributesData> = emptyList()
    /**
     * Parsed once from the DTO's JSON props and handed to every dropdown, country picker and date
     * picker built here.
     */
    private val props: FormModelProps = Gson().fromJson(dto.props, FormModelProps::class.java)
    /**
     * Keyed by each scheduler attribute's apiKey. The frequency and date logic looks up only
     * execution_date and last_execution_date. A later scheduler with the same key replaces the
     * earlier map entry, while both views stay rendered.
     */
    private val datePickers: ArrayMap<String?, SBSBankingFormDatePicker> = ArrayMap()
    private val dropdowns: ArrayList<SBSBankingFormDropdown> = arrayListOf()
    private val toggles: ArrayList<SBSBankingFormToggle> = arrayListOf()
    private var flyoutProvider: OpenFlyoutProvider? = null
    private lateinit var openFlyoutListener: () -> Unit
    /**
     * Starts from the provider's selected value. createView uses it as the placeholder for both
     * amount and text inputs, so setAmountPlaceholder affects views created afterwards as well as
     * the current amount field.
     */
    private var amountPlaceholder: String = ""
    private var countryPicker: SBSBankingFormCountryPicker? = null
    private var flyoutEnabled: Boolean = false
    /**
     * Holds the text inputs from the enum, amount and text types. getFormEntities, isValid and the
     * key lookups all search this list, and setInputs can replace it.
     */
    private var inputs: ArrayList<SBSBankingFormTextInput> = arrayListOf()
    private var listener: FormModelListener? = null

    init {
        // Options are filtered to AttributesData, so any other element types the provider returns
        // are dropped. With no options, createView renders an empty layout.
        if (data is FormDataProvider) {
            data.getOptions()?.let {
                attributesList = it.filterIsInstance<AttributesData>()
            }

            data.getSelectedValue()?.let {
                amountPlaceholder = it
            }
        }

        // openFlyoutListener is assigned only in this branch; enum inputs invoke it when clicked.
        if (data is OpenFlyoutProvider) {
            flyoutProvider = data
            openFlyoutListener = data.openFlyout
            flyoutEnabled = data.isScheduledTransferAllowed
        }

        // The hosting context serves as the listener when it implements FormModelListener;
        // otherwise no callbacks are made.
        listener = context as? FormModelListener
    }

    /**
     * One submitted field. The standard flag marks whether the value belongs to the standard or
     * the extended data set.
     */
    data class FormEntity(
        val key: String,
        val value: Any,
        val standard: Boolean = true
    )

    interface FormModelListener {
        fun onFormCreated(formModel: FormModel)

        /**
         * The default empty body lets listeners ignore entity updates.
         */
        fun onEntitiesUpdated(entities: ArrayList<SBSBankingFormTextInput>){
            return
        }
    }

    /**
     * Initialised after the init block because property initialisers run in declaration order;
     * init works from data directly.
     */
    private var dataProvider: ViewModelFactory.ScreenDataProvider = data

    /**
     * Returns null for attributes without details and for unrendered types, and mapNotNull in
     * createView drops those nulls.
     */
    private fun createView(attributesResponse: AttributesData): View? {
        val attributes = attributesResponse.attributes ?: return null

        // Non-standard attributes are only rendered for these types
        val isStandard = attributes.isStandardCategory()
        // Standard attributes of any type reach the when. A non-standard enum or country
        // attribute, for example, is skipped here.
        if (!isStandard && attributes.type !in listOf("amount", "text", "boolean", "dropdown", "scheduler")) {
            return null
        }

        return when (attributes.type) {
            "enum" -> {
                val view = SBSBankingFormTextInput(context, null, attributes, "")
                view.textEditText.setOnClickListener { v -> invokeOpenFlyout(v) }
                inputs.add(view)
                view
            }

            "dropdown" -> {
                val dropdown = SBSBankingFormDropdown(props, context, dataProvider, attributes)
                dropdowns.add(dropdown)
                dropdown
            }

            "country" -> {
                countryPicker =
                    SBSBankingFormCountryPicker(
                        props,
                        context,
                        dataProvider,
                        attributes
                    )
                countryPicker
            }

            "boolean" -> {
                val toggle = SBSBankingFormToggle(context, null, attributes)
                toggles.add(toggle)
                toggle
            }

            "scheduler" -> {
                // getFrequencyValue reads only the inputs built so far. The picker therefore sees
                // a frequency only if that input comes before this attribute in the options order
                // and already has text.
                val schedulerContainer = SBSBankingFormDatePicker(
                    context,
                    null,
                    attributes,
                    props,
                    flyoutProvider,
                    getFrequencyValue()
                )
                datePickers[attributes.apiKey] = schedulerContainer
                // Registers this model so that date choices return through onDateSelected.
                schedulerContainer.setDatePickerProvider(this)
                schedulerContainer
            }

            "amount" -> {
                val view = SBSBankingFormTextInput(context, null, attributes, amountPlaceholder)
                inputs.add(view)
                view
            }

            "text" -> {
                val view = SBSBankingFormTextInput(context, null, attributes, amountPlaceholder)
                inputs.add(view)
                view
            }

            else -> null
        }
    }

    private fun invokeOpenFlyout(v: View?) {
        openFlyoutListener()
    }

    /**
     * Only the execution date picker reinstalls its click listener after a frequency change.
     */
    private fun applyFrequency(frequency: String) {
        datePickers["execution_date"]?.let {
            it.setFrequency(frequency)
            it.setupClickListener()
        }
        datePickers["last_execution_date"]?.setFrequency(frequency)
    }

    @SuppressLint("SimpleDateFormat")
    override fun onDateSelected(date: Date?) {
        datePickers["last_execution_date"]?.let {
            val payloadMapper = SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault())
            val selection = date?.let { selectedDate ->
                flyoutProvider?.parseLastExecutionDate(payloadMapper.format(selectedDate))
            }
            it.setMinDateForLastExecutionDateRange(selection?.second)
        }
    }

    /**
     * Each pair is (apiKey, text). Keys with no matching text input are ignored, and the first
     * matching input wins.
     */
    fun setFieldValues(entries: List<Pair<String, String>>) {
        entries.forEach { entry ->
            inputs.find {
                it.apiKey == entry.first
            }?.setText(entry.second)
        }
    }

    fun updateLastExecutionDate(isScheduledTransfer: Boolean){
        // Hides the last-execution picker only when three things hold: a frequency is entered, it
        // differs from the localized payments_frequency_ONTM label, and the transfer is not
        // scheduled. This method never makes the picker visible again.
        if (getFrequencyValue() != BankingLowcodeHelper.localizeText("payments_frequency_ONTM") && getFrequencyValue() != "" && !isScheduledTransfer) {
            datePickers["last_execution_date"]?.apply {
                visibility = View.GONE
            }
        }
    }

    fun refreshExecutionDate() {
        datePickers["execution_date"]?.setupClickListener()
    }

    override fun createView(): View {
        // Builds the children first so the collections are filled before the listener and provider
        // receive them.
        val viewsToRender = attributesList.mapNotNull { createView(it) }

        // Propagate loaded form to listener
        listener?.onFormCreated(this)

        // Populate data provider with inputs
        this.listener?.onEntitiesUpdated(ArrayList(inputs))
        (dataProvider as? FormDataProvider)?.apply {
            // The listener and the provider each get a copy of the inputs as they stand at this
            // moment.
            setOptions(ArrayList(inputs))
        }

        return LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.VERTICAL

            // Every child is followed by a spacer, including the last one.
            viewsToRender.forEach { child ->
                addView(child)
                addView(createSpace(context))
            }
        }
    }

    /**
     * Rebuilds the full entity list on every call and returns the value of the first entity with a
     * matching key, or null.
     */
    fun getFormValue(key: String): Any? {
        return getFormEntities().find { it.key == key }?.value
    }

    fun getFlyoutProvider(): OpenFlyoutProvider? {
        return flyoutProvider
    }

    /**
     * Collects non-empty values in a fixed order: text inputs, country, dropdowns, date pickers,
     * then toggles.
     */
    fun getFormEntities(): List<FormEntity> {
        val entities: MutableList<FormEntity> = arrayListOf()

        for (child in inputs) {
            val text = child.textEditText.text
            // Blank inputs are left out entirely rather than sent as empty values.
            if (text.isNullOrBlank()) {
                continue
            }

            val rawData = when {
                child.attributes.type == "amount" -> {
                    // Example: an unformatted amount of 1234,56 becomes 1234.56. A standard field
                    // sends it as the Double 1234.56, falling back to the string when parsing
                    // fails, while an extended field keeps the string.
                    val strData = child.unformattedLocalizedAmountValue.toString()
                        .replace(',', '.') // convert to bank format
                    if (child.attributes.isStandardCategory()) {
                        // send as float
                        strData.toDoubleOrNull() ?: strData
                    } else {
                        // send as string for extended data
                        strData
                    }
                }

                // The payee identifier is read unformatted; all other inputs use their
                // pre-formatted text, trimmed.
                child.apiKey == "payee_identifier" -> child.unformattedPayeeIdentifier
                    .trim()

                else -> child.preFormattedText.trim()
            }

            entities.add(
                FormEntity(
                    key = child.apiKey,
                    value = rawData,
                    standard = child.attributes.isStandardCategory()
                )
            )
        }

        countryPicker?.let {
            val text = it.value.takeIf { value -> !value.isNullOrBlank() }
            if (text != null) {
                // The country is always sent under the fixed key country and counted as standard.
                entities.add(FormEntity("country", text))
            }
        }

        dropdowns.forEach {
            val text = it.value
            if (!text.isNullOrBlank()) {
                // Presence is judged by value, but the value sent is selectedValueOrName and the
                // standard flag comes from isRequired.
                entities.add(
                    FormEntity(
                        key = it.apiKey,
                        value = it.selectedValueOrName,
                        standard = it.isRequired
                    )
                )
            }
        }

        datePickers.forEach {
            // Each picker formats its own date by key. Blank results are skipped, and the standard
            // flag follows isEditable.
            it.value.getDateValue(it.key!!).takeIf { date -> !date.isNullOrBlank() }?.let { value ->
                entities.add(
                    FormEntity(key = it.key!!, value = value, standard = it.value.isEditable())
                )
            }
        }

        // Toggles are always included, even if never touched, and a null apiKey becomes an empty
        // key.
        toggles.forEach {
            entities.add(
                FormEntity(
                    key = it.attributes.apiKey ?: "",
                    value = it.getValue(),
                    standard = it.attributes.isStandardCategory()
                )
            )
        }

        return entities
    }


    /**
     * Returns the mobile number hint for mobile_phone_number. Any other key gets the email hint
     * and, as a side effect, forces the input's hint direction to left-to-right.
     */
    fun getHintText(
        key: String,
        sbsBankingFormTextInput: SBSBankingFormTextInput
    ) =
        when (key) {
            "mobile_phone_number" ->
                BankingLowcodeHelper.localizeText(
                    "payments_p2p_mobile_number_hint_label")
            else -> {
                sbsBankingFormTextInput.setHintTextDirection(
                    View.TEXT_DIRECTION_LTR)
                BankingLowcodeHelper.localizeText(
                    "payments_p2p_email_hint_label")
            }
        }
    /**
     * Clears focus on the amount input before reading it, then returns its unformatted value with
     * commas turned into dots. Returns an empty string when there is no amount input.
     */
    fun getAmountValue(): String {
        return inputs.find { it.apiKey == "amount" }?.let {

            (it as? SBSBankingFormTextInput)?.let {
                it.clearFocusIfFocused()
                return it.unformattedLocalizedAmountValue.toString().replace(',','.')
            }
            ""
        } ?: ""
    }

    /**
     * Returns the raw text of the frequency input, or an empty string when no such input exists.
     */
    fun getFrequencyValue(): String {
        return inputs.find { it.apiKey == "frequency" }?.let {
            return it.textEditText.text.toString()
        } ?: ""
    }

    fun setLastExecutionDateVisible(isVisible: Boolean) {
        datePickers["last_execution_date"]?.apply {
            setDatePickerVisibility(isVisible)
        }
    }

    /**
     * Clears the first dropdown whose apiKey matches. A null identifier matches a dropdown with a
     * null apiKey, and no match does nothing.
     */
    fun resetDropdown(identifier: String?) {
        val either = dropdowns.find { it.attributes.apiKey == identifier}

        either?.clearSelection()
    }

    /**
     * Does nothing unless a frequency input exists. The text is set before the date pickers are
     * updated.
     */
    fun setFrequency(frequency: String) {
        this.inputs.find { it.apiKey == "frequency" }?.let {
            it.setText(frequency)
            applyFrequency(frequency)
        }
    }

    fun setAmountPlaceholder(label: String) {
        this.inputs.find { it.apiKey == "amount" }?.let {
            amountPlaceholder = label
            it.setTextPlaceholder(label)
        }
    }

    /**
     * Stores a copy, so later changes to the caller's list do not reach this form.
     */
    fun setInputs(inputs: ArrayList<SBSBankingFormTextInput>) {
        this.inputs = ArrayList(inputs)
    }

    /**
     * Every component is validated with no early exit, so each one can show its own error. A
     * focused input has its focus cleared instead of being asked to show its error directly.
     */
    fun isValid(): Boolean {
        var isValid = true
        inputs.forEach {
            if (it.hasFocus()) it.clearFocusIfFocused() else it.showValidationError()
            if (it.isInErrorState()) isValid = false
        }
        datePickers.forEach {
            it.value.validateMandatory()
            if (it.value.isDateValid()) isValid = false
        }
        countryPicker?.let{
            it.validate()
            if (it.isValid) isValid = false
        }
        dropdowns.forEach {
            it.validate()
            if (it.isValid) isValid = false

        }
        return isValid
    }
}
