/*
 * Turns an SBSTextField into a date field: tapping the non-editable text opens a DatePickerDialog,
 * and a chosen date is formatted into the text and reported to a DatePickerListener. The stored
 * calendar sets the dialog's starting day, falling back to today, and is replaced on each
 * selection. The dialog is built in the constructor, so the minDate field only takes effect after
 * recreateDialog or resetDialog rebuilds it. In contrast, setMinimumDate and setMaximumDate change
 * the live dialog directly. Every text change is rechecked against errorPattern to switch between
 * error and normal states.
 */
package com.lornedor.components.molecules

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.DatePicker
import androidx.appcompat.content.res.AppCompatResources
import com.google.android.material.textfield.TextInputLayout
import com.lornedor.components.R
import com.lornedor.components.runOnNextLayout
import com.lornedor.components.theme.DatePickerConfig
import com.lornedor.components.theme.Radius
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR
import java.util.Calendar.getInstance
import java.util.Date
import java.util.Locale

class SBSDatePicker : SBSTextField {
    // Necessary components
    private var calendar: Calendar? = null
    private var datePickerListener: DatePickerListener? = null
    private var datePickerDialog: DatePickerDialog? = null
    var maxDate: Long? = null
    /**
     * Read only in setupDialog, so a new value reaches the dialog only through recreateDialog or
     * resetDialog.
     */
    var minDate: Long? = null

    /**
     * SimpleDateFormat pattern used by onDateSet; changing it affects later selections, not text
     * already shown.
     */
    private var displayOutputFormat = "dd/MM/yyyy"

    private var enabledColor: Int = resources.getColor(R.color.icon_enabled, context.theme)
    private var disabledColor: Int = resources.getColor(R.color.icon_disabled, context.theme)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        // applyEndIcon runs before the two colors below are copied from component, so the first
        // tint uses the resource colors; the corner radius waits for the next layout pass of
        // layoutTextInput.
        setupDialog()
        applyEndIcon()
        setupListeners()
        disabledColor = component.disabledColor
        enabledColor = component.activeTextColor
        runOnNextLayout(layoutTextInput) {
            val radius = Radius.resolveRadius(
                layoutTextInput,
                Radius.parseRadius(DatePickerConfig.cornerRadius, ZERO)
            )
            layoutTextInput.setBoxCornerRadii(radius, radius, radius, radius)
        }
    }

    private fun onFieldClick(picker: SBSDatePicker, view: View) {
        picker.showDialog()
    }

    private fun setupDialog() {
        var year: Int
        var month: Int
        var day: Int

        // Get values if we have a valid calendar
        if (calendar != null) {
            year = calendar!!.get(YEAR)
            month = calendar!!.get(MONTH)
            day = calendar!!.get(DAY_OF_MONTH)
        } else {
            // Otherwise fallback to now values
            val now: Calendar = getInstance()
            year = now.get(YEAR)
            month = now.get(MONTH)
            day = now.get(DAY_OF_MONTH)
        }

        val picker = this
        // The callback's month is zero-based like Calendar's MONTH, so values pass straight into
        // Calendar.set.
        datePickerDialog = DatePickerDialog(
            context,
            { widget, year, monthOfYear, dayOfMonth ->
                onDateSet(
                    picker,
                    widget,
                    year,
                    monthOfYear,
                    dayOfMonth
                )
            },
            year,
            month,
            day
        )
        datePickerDialog?.setOnCancelListener { dialog -> onDialogCancel(picker, dialog) }

        minDate?.let { date ->
            datePickerDialog?.datePicker?.minDate = date
        }
    }

    private fun onDateSet(
        picker: SBSDatePicker,
        datepicker: DatePicker?,
        year: Int,
        month: Int,
        day: Int
    ) {
        // The new calendar keeps the current time of day and only its date fields are replaced;
        // with the default pattern, month index 2 and day 5 display as 05/03/ followed by the
        // year.
        val locale = Locale("en", "US")
        picker.calendar = getInstance(locale)
        picker.calendar?.set(year, month, day)
        val format: DateFormat = SimpleDateFormat(picker.displayOutputFormat, locale)

        val date: Date? = picker.calendar?.time
        val dateString: String? =
            if (picker.calendar != null && date != null) format.format(date) else null

        // Setting the text fires the TextWatcher from setupListeners, so every selection also
        // reruns the error-pattern check.
        picker.textEditText.setText(dateString)

        val observer = picker.datePickerListener
        observer?.onDateSelected(picker.calendar)
    }

    /**
     * Cancelling reports the calendar held before the dialog opened, which may be null, through
     * onDateChanged rather than onDateSelected.
     */
    private fun onDialogCancel(picker: SBSDatePicker, dialog: DialogInterface?) {
        val observer = picker.datePickerListener
        observer?.onDateChanged(picker.calendar)
    }

    private fun applyEndIcon() {
        layoutTextInput.endIconMode = TextInputLayout.END_ICON_CUSTOM
        layoutTextInput.endIconDrawable =
            AppCompatResources.getDrawable(
                context,
                resources.getIdentifier(
                    "ic_calendar",
                    "drawable",
                    context.packageName
                )
            )

        if (disabled) {
            layoutTextInput.setEndIconTintList(ColorStateList.valueOf(disabledColor))
        } else {
            layoutTextInput.setEndIconTintList(ColorStateList.valueOf(enabledColor))
        }

    }

    private fun setupListeners() {
        // With no focus or cursor, a tap reaches the click listener instead of opening a keyboard,
        // so dates come in through the dialog.
        textEditText.isFocusable = false
        textEditText.isClickable = true
        textEditText.isCursorVisible = false

        val picker = this

        textEditText.setOnClickListener { view -> onFieldClick(picker, view) }

        // Watch for texts to check against error pattern
        textEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // A matching pattern shows the error state with errorText as hint; no pattern, or
                // no match, restores the normal state and hintText.
                errorPattern?.let { pattern ->
                    if (picker.matchesPattern(s, pattern)) {
                        picker.applyState("STATE_ERROR")
                        picker.setTextHint(errorText)
                    } else {
                        picker.applyState("STATE_NONE")
                        picker.setTextHint(hintText)
                    }
                } ?: run {
                    picker.applyState("STATE_NONE")
                    picker.setTextHint(hintText)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    fun showDialog() {
        datePickerDialog?.show()
    }

    /**
     * Overridden with an empty body; this class wires its own listeners in setupListeners.
     */
    override fun attachListeners() {}

    /**
     * Moves the open dialog to this day but does not touch the shown text, which changes only when
     * a date is confirmed.
     */
    fun setCalendar(calendar: Calendar) {
        this.calendar = calendar

        datePickerDialog?.let { dialog ->
            dialog.updateDate(
                calendar.get(YEAR),
                calendar.get(MONTH),
                calendar.get(DAY_OF_MONTH)
            )
        }
    }

    fun setDatePickerListener(observer: DatePickerListener) {
        this.datePickerListener = observer
    }

    fun setDisplayOutputFormat(outputFormat: String) {
        this.displayOutputFormat = outputFormat
    }

    /**
     * Keeps the end icon tint in step with the enabled state, using the component colors set in
     * the constructor.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        if (enabled) {
            layoutTextInput.setEndIconTintList(ColorStateList.valueOf(enabledColor))
        } else {
            layoutTextInput.setEndIconTintList(ColorStateList.valueOf(disabledColor))
        }
    }

    fun setMaximumDate(date: Long) {
        // If we dont know the date picker, leave now

        datePickerDialog?.datePicker?.run {
            // Inside run, maxDate resolves to the DatePicker's own property, not this class's
            // field; with no dialog the function just returns.
            maxDate = date
        } ?: return
    }

    fun setMinimumDate(date: Long) {
        // If we dont know the date picker, leave now

        datePickerDialog?.datePicker?.run {
            // Likewise sets the widget's limit only; the minDate field stays unchanged and would
            // not carry over if the dialog were rebuilt.
            minDate = date
        } ?: return
    }

    fun refreshText() {
        clearInputFilters()
    }

    fun recreateDialog() {
        // Rebuilding picks up the current calendar and the minDate field.
        datePickerDialog = null
        setupDialog()
    }

    fun resetDialog() {
        // Clearing calendar makes the rebuilt dialog open on today's date.
        calendar = null
        recreateDialog()
    }

    companion object {
        private const val ZERO = 0f
    }
}
