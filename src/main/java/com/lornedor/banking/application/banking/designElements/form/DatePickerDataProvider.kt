/*
 * Callback through which a date picker reports the date the user chose, which may be null.
 */
package com.lornedor.banking.application.banking.designElements.form

import java.util.Date

interface DatePickerDataProvider {
    fun onDateSelected(date: Date?)
}
