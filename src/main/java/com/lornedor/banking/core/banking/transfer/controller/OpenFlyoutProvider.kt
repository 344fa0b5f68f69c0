/*
 * Contract for a payment form that opens a flyout and derives execution-date bounds and messages
 * from the selected payment type attributes. PaymentDetailsScreenDataProvider implements it,
 * returning date pairs as lower and upper bound.
 */
package com.lornedor.banking.core.banking.transfer.controller

import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentTypesAttributes
import java.util.Date

interface OpenFlyoutProvider {
    val openFlyout: () -> Unit
    fun getExecutionDateRange(value: String?): Pair<Date?, Date?>
    fun parseLastExecutionDate(executionDate: String): Pair<Date?, Date?>
    val isScheduledTransferAllowed: Boolean
    fun validateExecutionDate(value: String?, minDate: Date?): String?
    fun setPaymentTypeAttributes(supportedPaymentTypeAttributes: PaymentTypesAttributes)
}
