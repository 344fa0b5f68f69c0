/*
 * A form date field that wraps an SBSDatePicker in a vertical LinearLayout, shows dates as "EEE,
 * dd MMM yyyy" and returns them as yyyy-MM-dd. Its behaviour branches on attributes.apiKey.
 * Execution date fields ask the OpenFlyoutProvider for the allowed range and error text, while
 * last execution date fields are hidden until a frequency is chosen and take a minimum pushed in
 * through setMinDateForLastExecutionDateRange. Picker callbacks arrive in onDateSelected, which
 * updates the text, validates and forwards the date to an optional DatePickerDataProvider. The
 * owning form calls setFrequency when the frequency changes and reads the result with
 * getDateValue, which turns the displayed text back into a server date.
 */
package com.lornedor.banking.application.banking.designElements.form

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputEditText
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.designelements.entities.lowcode.FormModelProps
import com.lornedor.banking.core.banking.payment.api.networkentities.Attributes
import com.lornedor.banking.core.banking.transfer.controller.OpenFlyoutProvider
import com.lornedor.components.molecules.DatePickerListener
import com.lornedor.components.molecules.SBSDatePicker
import com.lornedor.foundation.common.entity.SBSFoundationDate
import com.lornedor.foundation.common.utils.addOneDay
import com.lornedor.foundation.common.utils.ui.IconUtils
import java.text.Format
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * selectedFrequency only seeds the mutable frequency field, which later drives range lookup,
 * visibility and validation.
 */
@SuppressLint("ViewConstructor")
/**
 * The SBSBankingFormDatePicker class is a custom view that allows users to pick a date from
 * a calendar. It also allows the user to select a date range.
 *
 * @property attributes Attributes object that is used to get properties of the date picker.
 * @property formModelProps FormModelProps object that is used to get properties of the date picker.
 * @property flyoutProvider OpenFlyoutProvider object that is used to get the start and end dates of the date picker.
 */
class SBSBankingFormDatePicker(context: Context,
                               attrs: AttributeSet?,
                               private val attributes: Attributes,
                               private val formModelProps: FormModelProps?,
                               private val flyoutProvider: OpenFlyoutProvider?,
                               selectedFrequency: String) : LinearLayout(context, attrs), DatePickerListener {

    /**
     * Assigned inside createDatePicker; most methods here read it, so it has to be set before any
     * of them run.
     */
    private lateinit var datePicker: SBSDatePicker
    /**
     * Optional receiver of selected execution dates, set through setDatePickerProvider.
     */
    private var datePickerObserver: DatePickerDataProvider? = null
    /**
     * Minimum last pushed by setMinDateForLastExecutionDateRange; when a last execution date
     * dialog opens, it takes priority over the provider's range start.
     */
    private var minDate: Date? = null

    /**
     * These three hold icon identifiers from the date picker props: placeholder is the right
     * image, helperText the left image and closeIconText the reset image shown while a value is
     * set.
     */
    private var placeholder: String? = null
    private var helperText: String? = null
    private var closeIconText: String? = null

    /**
     * An empty value, or one equal to the localized one-time label, counts as no recurring
     * frequency (see isFrequencyUnset).
     */
    private var frequency: String = selectedFrequency

    /**
     * Captured once at construction and used for all formatting and parsing, and for the Arabic
     * right-to-left check.
     */
    private val locale: Locale = Locale.getDefault()

    init {
        // Builds a picker and stores it in datePicker; the returned view is not added here.
        createDatePicker()
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    /**
     * Localized one-time frequency label, compared with frequency to detect the unset state.
     */
    private val frequencyLabel: String = localize("payments_frequency_ONTM")

    init {
        // Builds another picker, which replaces the datePicker field, and adds that one to the
        // layout.
        addView(createDatePicker())
    }

    /**
     * Writes the date in UI format, where a null date gives an empty string. For execution and
     * last execution date fields whose date is today (compareDates returns 0), the localized
     * default value text is written instead.
     */
    private fun displayDate(selectedDate: Date?) {
        val sbsFoundationDate = SBSFoundationDate()
        val today = sbsFoundationDate.getCurrentDate()

        var dateString =
            formatDate(date = selectedDate, format = UI_DATE_FORMAT)

        if (arrayOf(EXECUTION_DATE, LAST_EXECUTION_DATE).contains(attributes.apiKey) && sbsFoundationDate.compareDates(
                selectedDate, today
            ) == EQUAL_DATE
        ) {
            dateString = localize(attributes.defaultValue)
        }

        datePicker.textEditText.setText(dateString)
    }

    /**
     * Casts the value to String and asks SBSFoundationDate to convert it from IO to server format
     * in the given locale. If the conversion yields null, the input string comes back unchanged.
     */
    private fun normalizeDateString(localDateStr: Any?, locale: Locale): String {
        val sbsFoundationDate = SBSFoundationDate()
        val dateString = localDateStr as String

        return sbsFoundationDate.convertDate(
            dateString,
            IO_DATE_FORMAT,
            locale,
            SERVER_DATE_FORMAT
        ) ?: dateString
    }

    /**
     * Does nothing without a default value. A default that parses as a server date also positions
     * the picker calendar and is shown reformatted into UI format; any other default is treated as
     * a localization key.
     */
    private fun setupDefaultValue(
        datePicker: SBSDatePicker, textInputEditText: TextInputEditText
    ) {
        val rawDefaultValue = attributes.defaultValue ?: return
        val defaultDate = getDefaultDate()
        val formattedDate = if (defaultDate != null) {
            datePicker.setCalendar(Calendar.getInstance().also { it.time = defaultDate })
            val sbsFoundationDate = SBSFoundationDate()
            sbsFoundationDate.reformatDate(
                rawDefaultValue,
                IO_DATE_FORMAT,
                UI_DATE_FORMAT,
                locale
            )
        } else localize(rawDefaultValue)

        textInputEditText.setText(formattedDate)
    }

    /**
     * Execution date taps either show only the provider's validation error (scheduling not allowed
     * and no frequency) or open the dialog bounded below by the range start. Last execution date
     * taps rebuild the dialog with a provider-derived minimum. Other fields just open the dialog.
     */
    fun setupClickListener() {
        datePicker.textEditText.setOnClickListener {
            if (attributes.apiKey == EXECUTION_DATE) {
                // The let yields null when there is no provider, so "== true" treats a missing
                // provider like an allowed scheduled transfer.
                if (flyoutProvider?.let {
                        !it.isScheduledTransferAllowed && isFrequencyUnset()
                    } == true) {
                    flyoutProvider.let { provider: OpenFlyoutProvider ->
                        provider.validateExecutionDate(frequency, null)?.let { errorMessage ->
                            datePicker.setError(errorMessage)
                        }
                    }
                } else {
                    getStartDate()?.first?.let {
                        datePicker.setMinimumDate(it.time)
                    }
                    datePicker.showDialog()
                }

            } else if (attributes.apiKey == LAST_EXECUTION_DATE) {
                // The stored minDate wins over the range start. It is formatted to UI text for the
                // provider, and the first element of the returned pair becomes the dialog minimum.
                datePicker.recreateDialog()

                flyoutProvider?.let {
                    val rawStartDate = minDate ?: getStartDate()?.first
                    val formattedStartDate = formatDate(rawStartDate, UI_DATE_FORMAT)
                    val parsedDateRange = it.parseLastExecutionDate(formattedStartDate)
                    parsedDateRange?.let { (newerMinDate, _) ->
                        newerMinDate?.let { minimumDate ->
                            datePicker.setMinimumDate(minimumDate.time)
                        }
                    }
                }
                resetPicker()
            } else {
                resetPicker()
            }
        }
    }

    /**
     * Configures a new picker, stores it in datePicker and returns it. Label, default, icons and
     * range bounds are applied only when formModelProps is present; visibility, listener, click
     * handling, direction and alpha are applied in every case.
     */
    private fun createDatePicker(): SBSDatePicker {
        val datePicker = SBSDatePicker(context, null)

        if (formModelProps != null) {
            datePicker.refreshText()
            datePicker.isEnabled = attributes.editable ?: false
            datePicker.setTextLabel(localize(attributes.label))
            val textInputEditText = datePicker.textEditText
            // The local picker is passed in because the datePicker field is only assigned further
            // down this method.
            setupDefaultValue(datePicker, textInputEditText)

            val datePickerProps = formModelProps.toDatePickerProps(attributes)
            placeholder = datePickerProps.rightImage
            helperText = datePickerProps.leftImage
            closeIconText = datePickerProps.resetImage ?: ""

            datePicker.setIcons(
                iconLeft = IconUtils.getIconPath(
                    context = datePicker.context, identifier = helperText ?: ""
                ),
                iconRight = IconUtils.getIconPath(
                    context = datePicker.context,
                    identifier = placeholder ?: ""
                )
            )

            // Bounds come from the provider only for execution and last execution date fields.
            getStartDate()?.let { (startDate, endDate) ->
                startDate?.let { datePicker.minDate = startDate.time }
                endDate?.let { datePicker.maxDate = endDate.time }
            }
            datePicker.setDisplayOutputFormat(UI_DATE_FORMAT)
        }

        if (attributes.apiKey == LAST_EXECUTION_DATE) {
            // A last execution date only makes sense for a recurring frequency, so the field is
            // hidden while none is set.
            setDatePickerVisibility(!isFrequencyUnset())
        }

        datePicker.setDatePickerListener(this)
        // Must happen before updateRightIcon below, which reads the field immediately.
        this.datePicker = datePicker

        val dateExists = hasDefaultDate()
        if (attributes.defaultValue != null) {
            updateRightIcon(showCloseImage = dateExists, isEndDate = false)
        }

        setupClickListener()

        if (locale.language == "ar") {
            datePicker.textEditText.layoutDirection = LAYOUT_DIRECTION_RTL
        }
        // Non-editable fields are drawn at half opacity; a null editable flag counts as not
        // editable.
        datePicker.setTextAlpha(if (attributes.editable == true) 1.0f else 0.5f)
        return datePicker
    }

    /** Returns the selectable date range for execution date fields, or null for other fields. */
    private fun getStartDate(): Pair<Date?, Date?>? {
        if (attributes.apiKey == LAST_EXECUTION_DATE || attributes.apiKey == EXECUTION_DATE) {
            // The range depends on the current frequency, so callers re-read it after
            // setFrequency.
            return flyoutProvider?.getExecutionDateRange(frequency)
        }
        return null
    }

    private fun isFrequencyUnset(): Boolean {
        return (frequency == frequencyLabel) || frequency.isEmpty()
    }

    /**
     * Opens the dialog and drops any error shown from an earlier value.
     */
    private fun resetPicker() {
        datePicker.showDialog()
        datePicker.clearError()
    }

    /**
     * The right icon shows the reset image while a value is set and the placeholder image
     * otherwise. A tap first restores the localized default text (end date) or runs the mandatory
     * check (other fields). A reset icon then clears the dialog and swaps back to the placeholder
     * icon, while a placeholder icon opens the dialog.
     */
    private fun updateRightIcon(showCloseImage: Boolean, isEndDate: Boolean) {
        val buttonText = if (showCloseImage) closeIconText ?: "" else placeholder ?: ""
        datePicker.setIcons(
            helperText,
            IconUtils.getIconPath(context, buttonText),
            rightIconAction = {
                when (isEndDate) {
                    true -> datePicker.textEditText.setText(localize(attributes.defaultValue))
                    false -> validateMandatory()
                }
                if (showCloseImage) {
                    datePicker.resetDialog()
                    updateRightIcon(showCloseImage = false, isEndDate = isEndDate)
                } else {
                    datePicker.showDialog()
                }
            })
    }

    /**
     * True only for an execution date with no frequency whose value, normalized in Locale.ENGLISH,
     * equals today's server-format date. getDateValue then returns null instead of that date.
     */
    private fun isDefaultExecutionDate(value: String?): Boolean {
        val sbsFoundationDate = SBSFoundationDate()
        val normalizedValue = value?.let { normalizeDateString(it, Locale.ENGLISH) }
        return attributes.apiKey == EXECUTION_DATE && isFrequencyUnset() && normalizedValue == formatDate(
            sbsFoundationDate.getCurrentDate(), SERVER_DATE_FORMAT)
    }

    /**
     * The observer gets the date moved by addOneDay, while validation uses the date as picked.
     */
    private fun notifyDateSelected(selectedDatePickerDate: Date?, maxDate: Date?) {
        val rawDate = selectedDatePickerDate

        if (rawDate != null) {
            datePickerObserver?.onDateSelected(rawDate.addOneDay())
        }
        validateDate(selectedDateFromPicker = selectedDatePickerDate, maxDate = maxDate)
    }

    private fun isParsableDate(date: String): Boolean {
        val sbsFoundationDate = SBSFoundationDate()
        return sbsFoundationDate.parseDate(date, UI_DATE_FORMAT, locale) != null
    }

    // -------------- LOCALIZATION FUNCTIONS -------------- //

    private fun formatDate(date: Date?, format: String): String {
        // A formatter is built per call in the captured locale; a null date yields an empty
        // string, which later parsing treats as no date.
        val dateFormat: Format = SimpleDateFormat(format, locale)
        return date?.let { dateFormat.format(it.time) } ?: ""
    }

    private fun localize(word: String?): String {
        // A null key is looked up as an empty string.
        return BankingLowcodeHelper.localizeText(word ?: "")
    }

    private fun toIsoDate(value: String): String {
        val sbsFoundationDate = SBSFoundationDate()
        return sbsFoundationDate.reformatDate(
            value,
            UI_DATE_FORMAT,
            SERVER_DATE_FORMAT,
            locale
        )
    }

    // -------------- HELPER FUNCTIONS -------------- //

    private fun getDefaultDate(): Date? {
        // Null when there is no default or parseDate gives null for it in server format, such as a
        // localization key.
        val rawDateString = attributes.defaultValue ?: return null
        val sbsFoundationDate = SBSFoundationDate()
        return sbsFoundationDate.parseDate(rawDateString, SERVER_DATE_FORMAT, locale)
    }

    private fun hasDefaultDate(): Boolean {
        return getDefaultDate() != null
    }

    /**
     * Reads the shown text and converts it to server format when it parses as a UI date.
     * Unparsable text, such as a localized label written by displayDate, becomes today's server
     * date for execution dates and "" for last execution dates. Other keys get the text unchanged.
     */
    private fun getPickerValue(key: String): String {
        val pickerValue = datePicker.textEditText.text.toString()
        val isoPickerValue = if (isParsableDate(pickerValue)) {
            toIsoDate(pickerValue)
        } else {
            pickerValue
        }

        return when (key) {
            EXECUTION_DATE -> {
                // An unparsable value falls back to the current date
                val shouldUseCurrentDate = isParsableDate(pickerValue)
                if (shouldUseCurrentDate) {
                    isoPickerValue
                } else {
                    null
                } ?: formatDate(SBSFoundationDate().getCurrentDate(), SERVER_DATE_FORMAT)
            }

            LAST_EXECUTION_DATE -> {
                val shouldUseCurrentDate = isParsableDate(pickerValue)
                if (shouldUseCurrentDate) {
                    isoPickerValue
                } else {
                    null
                } ?: ""
            }

            else -> isoPickerValue
        }
    }

    /**
     * Only execution dates are checked. Both dates go through server format and back to drop the
     * time of day, so comparison is per day. A date before the minimum or after maxDate shows the
     * provider's error; anything else, including a selection that parses to null, clears it.
     */
    private fun validateDate(selectedDateFromPicker: Date?, maxDate: Date?) {
        if (attributes.apiKey == EXECUTION_DATE) {
            val sbsFoundationDate = SBSFoundationDate()
            val dateFormatted = sbsFoundationDate.parseDate(
                formatDate(date = selectedDateFromPicker, format = SERVER_DATE_FORMAT),
                SERVER_DATE_FORMAT,
                locale
            )

            // Without a frequency the earliest accepted day is today; with one it is tomorrow. So
            // if today is day N, picking day N with a recurring frequency shows an error.
            val today = (if (isFrequencyUnset()) sbsFoundationDate.getCurrentDate()
            else sbsFoundationDate.getCurrentDate().addOneDay())

            val minimumAcceptedDate = sbsFoundationDate.parseDate(
                formatDate(date = today, SERVER_DATE_FORMAT),
                SERVER_DATE_FORMAT,
                locale
            )

            if (dateFormatted != null && ((dateFormatted < minimumAcceptedDate) || (maxDate != null && dateFormatted > maxDate))) {
                flyoutProvider?.let { provider: OpenFlyoutProvider ->
                    provider.validateExecutionDate(frequency, minimumAcceptedDate)
                        ?.let { errorMsg ->
                            datePicker.setError(errorMsg)
                        }
                }
            } else {
                datePicker.clearError()
            }
        }
    }

    // -------------- PUBLIC FUNCTIONS -------------- //

    fun setFrequency(frequency: String) {
        // For execution date fields, the current value is read again, redisplayed (today turns
        // into the default label) and revalidated against the range for the new frequency.
        this.frequency = frequency
        if (attributes.apiKey == EXECUTION_DATE) {
            val sbsFoundationDate = SBSFoundationDate()
            val selectedDateFromPicker = sbsFoundationDate.parseDate(
                getPickerValue(EXECUTION_DATE), SERVER_DATE_FORMAT, locale
            )
            displayDate(selectedDateFromPicker)
            val maxDate = getStartDate()?.second
            validateDate(selectedDateFromPicker = selectedDateFromPicker, maxDate = maxDate)
        }
    }

    /** Shows the mandatory error when the field is mandatory and its value is empty. */
    fun validateMandatory() {
        // Both this layout and the inner picker must be enabled for the check to run.
        if (isEnabled && datePicker.isEnabled && isMandatory()) {
            val hasEmptyValue = datePicker.textEditText.text.isNullOrEmpty()
            if (hasEmptyValue) {
                datePicker.setError(
                    localize("payments_details_mandatory_error")
                )
            }
        }
    }

    /**
     * Returns null for today's date on a one-time execution date, and otherwise returns the picker
     * value normalized in Locale.ENGLISH.
     */
    fun getDateValue(apiKey: String): String? {
        val pickerValue = getPickerValue(apiKey)

        if (isDefaultExecutionDate(value = pickerValue))
            return null

        normalizeDateString(localDateStr = pickerValue, locale = Locale.ENGLISH).let {
            return it
        }

        if (apiKey == LAST_EXECUTION_DATE) {
            return ""
        }

        return null
    }

    /**
     * Returns the inner picker's error state.
     */
    fun isDateValid() = datePicker.isInErrorState()

    private fun isMandatory(): Boolean {
        // A null required flag counts as optional.
        return this.attributes.required ?: false
    }

    fun isEditable(): Boolean {
        // Depends on the attributes' category check, not on the editable flag used for enabling.
        return attributes.isStandardCategory()
    }

    fun setDatePickerProvider(observer: DatePickerDataProvider) {
        datePickerObserver = observer
    }

    /**
     * Intermediate changes are ignored; only a confirmed selection in onDateSelected is handled.
     */
    override fun onDateChanged(selectedCalendar: Calendar?) {
    }

    /**
     * After the text is updated, execution dates are validated and forwarded, while other fields
     * switch the right icon to reset mode. For last execution dates, that reset restores the
     * default label.
     */
    override fun onDateSelected(selectedCalendar: Calendar?) {
        val selectedDate = selectedCalendar?.time
        displayDate(selectedDate)
        when (attributes.apiKey) {
            EXECUTION_DATE -> {
                notifyDateSelected(selectedDatePickerDate = selectedDate, maxDate = getStartDate()?.second)
            }
            LAST_EXECUTION_DATE -> {
                updateRightIcon(showCloseImage = true, isEndDate = true)
            }
            else -> {
                updateRightIcon(showCloseImage = true, isEndDate = false)
            }
        }
    }

    fun setDatePickerVisibility(isVisible: Boolean) {
        // GONE also releases the field's layout space, unlike INVISIBLE.
        visibility = if (isVisible) VISIBLE else GONE
    }

    /**
     * Ignored unless this is a last execution date field. It clears the dialog, sets a non-null
     * minimum on it, and stores the value for the next tap. A null value clears minDate, so the
     * next tap falls back to the provider's range start. It also restores the default label and
     * the placeholder icon.
     */
    fun setMinDateForLastExecutionDateRange(minimumAcceptedDate: Date?) {
        if (attributes.apiKey == LAST_EXECUTION_DATE) {
            datePicker.resetDialog()
            minimumAcceptedDate?.let {
                datePicker.setMinimumDate(it.time)
            }
            this.minDate = minimumAcceptedDate
            datePicker.textEditText.setText(localize(attributes.defaultValue))
            updateRightIcon(showCloseImage = false, isEndDate = true)
        }
    }

    companion object {
        /**
         * Abbreviated weekday, two-digit day, abbreviated month and four-digit year, with names
         * taken from the captured locale.
         */
        private const val UI_DATE_FORMAT = "EEE, dd MMM yyyy"
        /**
         * The IO and server patterns are identical, so conversions between them change only
         * locale-dependent output.
         */
        private const val IO_DATE_FORMAT = "yyyy-MM-dd"
        private const val SERVER_DATE_FORMAT = "yyyy-MM-dd"
        private const val EXECUTION_DATE = "execution_date"
        private const val LAST_EXECUTION_DATE = "last_execution_date"
        /**
         * Result of compareDates when two dates fall on the same day.
         */
        private const val EQUAL_DATE = 0
    }
}
