package com.lornedor.components.molecules

import java.util.Calendar

/**
 * onDateChanged may fire repeatedly while scrolling; onDateSelected reports the final choice.
 */
interface DatePickerListener{

    /**
     * Implement to get live time/date data
     * while scrolling
     */
    fun onDateChanged(selectedCalendar: Calendar?)

    /**
     * Implement to get selected time/date data
     */
    fun onDateSelected(selectedCalendar: Calendar?)
}
