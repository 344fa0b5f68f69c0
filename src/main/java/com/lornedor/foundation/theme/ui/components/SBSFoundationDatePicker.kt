/*
 * Edits a date, or a date with time after setDateTime(true), held as text in an EditText that only
 * the dialogs opened by onClick fill. The text uses dd/MM/yyyy or dd/MM/yyyy HH:mm in the device
 * time zone, while getValue and setValue exchange ISO-style strings, the date-time form in UTC.
 * setColors stores the config that setError, clearError and onClick read, so it must run first,
 * and the input background must be a GradientDrawable.
 */
package com.lornedor.foundation.theme.ui.components

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.common.utils.ui.FontUtils
import com.lornedor.foundation.config.SBSFoundationPackageConfig
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class SBSFoundationDatePicker : SBSFoundationUIComponent(), View.OnClickListener {

    private val TAG = SBSFoundationDatePicker::class.java.simpleName
    private var label: TextView? = null
    private var input: EditText? = null
    private var hasError = false
    private var errorView: TextView? = null
    /**
     * While false, onClick caps the picker's maximum date at the moment of the click.
     */
    private var allowFuture = false
    /**
     * While false, onClick raises the picker's minimum date to the click moment; with both flags
     * false only today can be chosen.
     */
    private var allowPast = false
    /**
     * Selects both the displayed pattern and the ISO form, so set it before calling setValue.
     */
    private var dateTime = false
    private val dateFormatPattern = "dd/MM/yyyy HH:mm"
    private var packageConfig: SBSFoundationPackageConfig? = null

    override fun getLayoutId() = R.layout.flowcode_date_picker
    override fun getValue() : Any? {
        // Empty or unparseable text ends in the catch and yields null. In date-time mode local
        // time is shifted to UTC and the Z is literal: in a UTC+2 zone, 14:30 on screen becomes
        // T12:30:00.000Z.
        try {
            val dateSinceEpoch: Date? = if (dateTime) {
                SimpleDateFormat(dateFormatPattern).parse(input?.text.toString())
            } else {
                SimpleDateFormat("dd/MM/yyyy").parse(input?.text.toString())
            }
            val calendar = Calendar.getInstance()
            calendar.time = dateSinceEpoch
            return if (dateTime) {
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
                    .apply { timeZone = TimeZone.getTimeZone("UTC") }
                    .format(calendar.time)
            } else {
                SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.time)
            }
        } catch (_: Exception) {
            return null
        }
    }
    /**
     * Unlike getValue, a parse failure propagates as ParseException. The XXX offset accepts the
     * literal Z that getValue writes, so its output can be passed back and is shown in local time.
     */
    @Throws(ParseException::class)
    override fun setValue(value: Any?) {
        val dateSinceEpoch = if (dateTime) {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ENGLISH)
                .parse(value as String)
        } else {
            SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(value as String)
        }
        val calendar = Calendar.getInstance()
        calendar.time = dateSinceEpoch
        input!!.setText(if (dateTime) {
            SimpleDateFormat(dateFormatPattern).format(calendar.time)
        } else {
            SimpleDateFormat("dd/MM/yyyy").format(calendar.time)
        })
    }
    override fun setError(errorMessage: String?) {
        hasError = true
        label!!.setTextColor(context.resources.getColor(R.color.n))
        // Only the 3-pixel stroke of the existing background is recolored, using the config stored
        // by setColors.
        val background : GradientDrawable = input?.background as GradientDrawable
        background.setStroke(3, packageConfig?.themeColors!!.iconColor)
        errorView!!.visibility = VISIBLE
        errorView!!.text = errorMessage
    }
    fun setColors(config: SBSFoundationPackageConfig) {
        this.packageConfig = config
        val textColor = Color.parseColor(config.themeConfig!!.colors.font.primary)
        label?.setTextColor(textColor)
        label?.typeface = FontUtils.loadTypeface(config.themeConfig!!.fontFamilies.primary, context)
        errorView?.typeface = FontUtils.loadTypeface(config.themeConfig!!.fontFamilies.primary, context)
        // iconColor is shared with the error stroke from setError; titleTextColor is the normal
        // stroke that clearError restores.
        errorView?.setTextColor(config.themeColors!!.iconColor)
        val background : GradientDrawable = input?.background as GradientDrawable
        background.setStroke(3, config.themeColors!!.titleTextColor)
    }
    fun setDateTime(dateTime: Boolean) {
        this.dateTime = dateTime
    }
    fun clearError() {
        hasError = false
        label!!.setTextColor(context.resources.getColor(R.color.e))
        val background : GradientDrawable = input?.background as GradientDrawable
        background.setStroke(3, packageConfig?.themeColors!!.titleTextColor)
        errorView!!.visibility = GONE
        errorView!!.text = null
    }

    override fun onClick(v: View?) {
        if (hasError)
            clearError()
        val calendar = Calendar.getInstance()
        val today = calendar.time
        val format = if (dateTime) {
            SimpleDateFormat(dateFormatPattern)
        } else {
            SimpleDateFormat("dd/MM/yyyy")
        }
        // When the text parses the dialog opens on that date; otherwise the failure is logged and
        // calendar stays at the current moment.
        try {
            val date : Date? = format.parse(input!!.text.toString())
            calendar.time = date!!
        } catch (e: Exception) {
            SBSLogger.logException(TAG, throwable = e)
        }
        val color = Color.parseColor(packageConfig?.themeConfig!!.colors.background)
        val drawable = ColorDrawable()
        drawable.setColor(color)
        val dialog: DatePickerDialog = DatePickerDialog(context, R.style.d, { _,
                                                                              year, month, day ->
            val formatter : SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
            val cal = Calendar.getInstance()
            // Only year, month and day are replaced, so the time dialog opens on the current hour
            // and minute; the picker's month is zero-based like Calendar's.
            cal.set(year, month, day)
            if (dateTime) {
                val timeListener =
                    TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                        cal[Calendar.HOUR_OF_DAY] = hourOfDay
                        cal[Calendar.MINUTE] = minute
                        val dateTimeFormatter =
                            SimpleDateFormat(dateFormatPattern)
                        input!!.setText(dateTimeFormatter.format(cal.time))
                    }
                // false selects a 12-hour clock; dismissing this dialog leaves the input
                // unchanged.
                val timeDialog = TimePickerDialog(
                    context, R.style.d, timeListener,
                    cal[Calendar.HOUR_OF_DAY], cal[Calendar.MINUTE], false
                )
                // Buttons can be fetched only after show, hence the null checks and the labels set
                // afterwards.
                timeDialog.show()
                val negativeButton =
                    timeDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                if (negativeButton != null) {
                    negativeButton.contentDescription = negativeButton.text
                }
                val positiveButton =
                    timeDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                if (positiveButton != null) {
                    positiveButton.contentDescription = positiveButton.resources.getString(R.string.K)
                }
            } else {
                input!!.setText(formatter.format(cal.time))
            }
        }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])

        // today is captured before parsing, so the bounds use the click time rather than the
        // field's date.
        if (!allowFuture) {
            dialog.datePicker.maxDate = today.time
        }
        if (!allowPast) {
            dialog.datePicker.minDate = today.time
        }
        // Shown first so that getButton can return the buttons labelled and colored below.
        dialog.show()
        val cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        if (cancelButton != null) {
            cancelButton.contentDescription = cancelButton.getText()
            cancelButton.setTextColor(Color.BLACK)
        }
        val okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        if (okButton != null) {
            okButton.contentDescription = okButton.resources.getString(R.string.K)
            okButton.setTextColor(Color.BLACK)
        }
    }
}
